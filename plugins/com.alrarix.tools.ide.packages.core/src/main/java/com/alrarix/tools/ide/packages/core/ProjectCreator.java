package com.alrarix.tools.ide.packages.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Creates the workspace projects that package sources are imported into.
 */
public class ProjectCreator {

	/**
	 * Creates and opens a project in the workspace directory.
	 * @return the project, or null if it cannot be created
	 */
	public static IProject createEclipseProject(String projectName, IProgressMonitor monitor) {
		return createEclipseProject(projectName, monitor, null);
	}

	/**
	 * Creates and opens a project in the directory projectName below location.
	 * @return the project, or null if it cannot be created
	 */
	public static IProject createEclipseProject(String projectName, IProgressMonitor monitor, String location) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(projectName);
		try {
			if (!project.exists()) {
				IProjectDescription description = workspace.newProjectDescription(projectName);
				if (location != null)
					description.setLocation(new Path(location).append(projectName));
				project.create(description, monitor);
			}
			project.open(monitor);
		} catch (CoreException e) {
			PackagesPlugin.getDefault().getLog().log(e.getStatus());
			return null;
		}
		return project;
	}
}
