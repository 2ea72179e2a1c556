/*
 * Tags a project with a marker nature. addNature appends NATURE_ID to the project's nature list,
 * while configure and deconfigure do nothing, so the nature adds no builders or other setup.
 */
package com.alrarix.tools.ide.packages.internal.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Marks a project that was imported from a source package.
 */
public class QNXPackagesProjectNature implements IProjectNature {

	public static final String NATURE_ID = "com.alrarix.tools.ide.packages.core.packagesNature"; //$NON-NLS-1$

	private IProject project;

	public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		// Returning here keeps repeated calls from adding NATURE_ID twice.
		if (description.hasNature(NATURE_ID))
			return;
		String[] natures = description.getNatureIds();
		// The new array is one slot longer, so two existing natures become three with NATURE_ID
		// last; the change takes effect only when setDescription writes it back.
		String[] newNatures = new String[natures.length + 1];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = NATURE_ID;
		description.setNatureIds(newNatures);
		project.setDescription(description, monitor);
	}

	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
