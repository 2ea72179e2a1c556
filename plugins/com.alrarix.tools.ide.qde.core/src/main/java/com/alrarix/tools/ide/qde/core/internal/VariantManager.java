package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.IAddVariant;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Hands out the generator of the variant folders, makefiles and common.mk of a project.
 */
public class VariantManager {
	private static VariantManager instance;

	public static synchronized VariantManager getDefault() {
		if (instance == null) {
			instance = new VariantManager();
		}
		return instance;
	}

	public IAddVariant getVariantGenerator(IProject project, IPath location, IProgressMonitor monitor) {
		return new AddVariant(project, location, monitor);
	}
}
