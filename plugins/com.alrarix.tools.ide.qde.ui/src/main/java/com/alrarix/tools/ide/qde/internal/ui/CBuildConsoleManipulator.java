package com.alrarix.tools.ide.qde.internal.ui;

import com.alrarix.tools.ide.qde.core.ICBuildConsoleManipulator;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;

/**
 * Gives the core plug-in access to the C/C++ build console of the workbench.
 */
public class CBuildConsoleManipulator implements ICBuildConsoleManipulator {
	private static final CBuildConsoleManipulator INSTANCE = new CBuildConsoleManipulator();

	public static CBuildConsoleManipulator getInstance() {
		return INSTANCE;
	}

	public IConsole getBuildConsole(IProject project) {
		return CCorePlugin.getDefault().getConsole();
	}

	/**
	 * The build console is brought to the front when it starts.
	 */
	public IConsole start(IProject project, boolean show) {
		IConsole console = getBuildConsole(project);
		console.start(project);
		return console;
	}
}
