package com.alrarix.tools.bbt.xml.core.model;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.Asset;
import com.alrarix.tools.bbt.appdescriptor.Container;

import org.eclipse.emf.ecore.EObject;

public class AppDescriptorUtil {

	private AppDescriptorUtil() {
	}

	/**
	 * @return the descriptor that holds the element (the element itself if it is one), or null
	 */
	public static AppDescriptor getAppDescriptor(EObject element) {
		EObject next = element;
		while (next != null && !(next instanceof AppDescriptor)) {
			next = next.eContainer();
		}
		return (AppDescriptor) next;
	}

	/**
	 * @return the container's entry-point asset, or null when it has none
	 */
	public static Asset getEntryPoint(Container container) {
		for (Asset next : container.getAssets()) {
			if (next.isEntry()) {
				return next;
			}
		}
		return null;
	}
}
