/*
 * Gives typed access to the root element's own features; the container features come from
 * ContainerImpl.
 */
package com.alrarix.tools.bbt.appdescriptor.impl;

import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage.Literals;
import com.alrarix.tools.bbt.appdescriptor.Configuration;
import com.alrarix.tools.bbt.appdescriptor.Localized;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;

class AppDescriptorImpl extends ContainerImpl implements AppDescriptor {

	AppDescriptorImpl(EClass eClass) {
		super(eClass);
	}

	/**
	 * appName is single-valued, so this is one Localized, or null when the file has no name
	 * element.
	 */
	public Localized getAppName() {
		return (Localized) eGet(Literals.APP_DESCRIPTOR__APP_NAME);
	}

	public String getPackageName() {
		return (String) eGet(Literals.APP_DESCRIPTOR__PACKAGE_NAME);
	}

	public String getPackageID() {
		return (String) eGet(Literals.APP_DESCRIPTOR__PACKAGE_ID);
	}

	/**
	 * The configurations feature is many-valued, so eGet returns its containment list.
	 */
	@SuppressWarnings("unchecked")
	public EList<Configuration> getConfigurations() {
		return (EList<Configuration>) eGet(Literals.APP_DESCRIPTOR__CONFIGURATIONS);
	}
}
