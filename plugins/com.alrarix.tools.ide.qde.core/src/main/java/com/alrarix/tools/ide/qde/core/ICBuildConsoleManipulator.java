/*
 * Gets the CDT build console of a project, or starts one, optionally showing it.
 */
package com.alrarix.tools.ide.qde.core;

import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;

public interface ICBuildConsoleManipulator {
	public IConsole getBuildConsole(IProject project);
	public IConsole start(IProject project, boolean show);
}
