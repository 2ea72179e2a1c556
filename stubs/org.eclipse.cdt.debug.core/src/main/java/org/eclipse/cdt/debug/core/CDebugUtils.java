/*
 * Stand-in for CDT's CDebugUtils (CDT is not served): reads the project and program of C/C++ launch configurations.
 */
package org.eclipse.cdt.debug.core;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunchConfiguration;

public class CDebugUtils {
	public static String getProjectName(ILaunchConfiguration config) throws CoreException {
		return config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, (String) null);
	}

	public static String getProgramName(ILaunchConfiguration config) throws CoreException {
		return config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, (String) null);
	}

	public static ICProject getCProject(ILaunchConfiguration config) throws CoreException {
		String name = getProjectName(config);
		if (name == null || name.trim().isEmpty())
			return null;
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project.isOpen() ? CoreModel.getDefault().create(project) : null;
	}

	/** The program's path: absolute, or in the workspace relative to the project. */
	public static IPath getProgramPath(ILaunchConfiguration config) throws CoreException {
		String program = getProgramName(config);
		if (program == null || program.isEmpty())
			return null;
		IPath path = new Path(program);
		if (!path.isAbsolute()) {
			ICProject cproject = getCProject(config);
			if (cproject != null)
				path = cproject.getProject().getFile(path).getLocation();
		}
		return path;
	}

	/**
	 * Every error here carries status code 0, whereas CDT's checks give each launch failure its
	 * own ICDTLaunchConfigurationConstants code.
	 */
	private static CoreException error(String msg) {
		return new CoreException(new Status(IStatus.ERROR, CDebugCorePlugin.PLUGIN_ID, msg));
	}

	public static ICProject verifyCProject(ILaunchConfiguration config) throws CoreException {
		ICProject cproject = getCProject(config);
		if (cproject == null)
			throw error("Project " + getProjectName(config) + " does not exist or is closed"); //$NON-NLS-1$ //$NON-NLS-2$
		return cproject;
	}

	public static IPath verifyProgramPath(ILaunchConfiguration config) throws CoreException {
		IPath path = getProgramPath(config);
		if (path == null || !path.toFile().exists())
			throw error("Program file does not exist: " + getProgramName(config)); //$NON-NLS-1$
		return path;
	}
}
