/*
 * Stand-in for CDT's C project nature (CDT is not served).
 */
package org.eclipse.cdt.core;

import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Adding a nature appends its id to the project description's nature list once; if the id is
 * already present, the description is not written again.
 */
public class CProjectNature implements IProjectNature {
	public static final String C_NATURE_ID = CCorePlugin.PLUGIN_ID + ".cnature"; //$NON-NLS-1$
	private IProject project;

	public static void addCNature(IProject project, IProgressMonitor mon) throws CoreException {
		addNature(project, C_NATURE_ID, mon);
	}

	public static void addNature(IProject project, String natureId, IProgressMonitor monitor) throws CoreException {
		IProjectDescription description = project.getDescription();
		String[] ids = description.getNatureIds();
		if (Arrays.asList(ids).contains(natureId))
			return;
		String[] newIds = Arrays.copyOf(ids, ids.length + 1);
		newIds[ids.length] = natureId;
		description.setNatureIds(newIds);
		project.setDescription(description, monitor);
	}

	@Override
	public void configure() throws CoreException {
	}

	@Override
	public void deconfigure() throws CoreException {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}
