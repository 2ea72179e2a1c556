package com.alrarix.tools.ide.bbt.core.project;

import org.eclipse.core.resources.IProject;

/**
 * Builds the projects that are created or imported.
 */
public class ProjectBuildMonitor {

	private ProjectBuildMonitor() {
	}

	/**
	 * @return the job of the first full build of the project, to schedule once the project exists
	 */
	public static RunFullBuildJob createFullBuildJob(IProject project) {
		return new RunFullBuildJob(project);
	}
}
