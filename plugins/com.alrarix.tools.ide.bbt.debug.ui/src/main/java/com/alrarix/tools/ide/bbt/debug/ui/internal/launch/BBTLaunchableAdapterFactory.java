/*
 * Adapts projects with the device nature to one shared, empty ILaunchable, which lets the
 * platform's launch shortcuts be offered for them; any other object or adapter type gets null.
 */
package com.alrarix.tools.ide.bbt.debug.ui.internal.launch;

import com.alrarix.tools.bbt.core.BBTProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.debug.ui.actions.ILaunchable;

/**
 * Makes device projects launchable, so that their Run As menu offers the device launch shortcut.
 */
public class BBTLaunchableAdapterFactory implements IAdapterFactory {

	private static final ILaunchable LAUNCHABLE = new ILaunchable() {
	};

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		// The identity check on adapterType matches the single type that getAdapterList declares.
		if (adapterType == ILaunchable.class && adaptableObject instanceof IProject && BBTProjectNature.hasNature((IProject) adaptableObject)) {
			return adapterType.cast(LAUNCHABLE);
		}
		return null;
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { ILaunchable.class };
	}
}
