/*
 * Stand-in for CDT's TestsRunnerPlugin (CDT is not served): the C/C++ unit testing plug-in.
 */
package org.eclipse.cdt.testsrunner.internal;

import org.eclipse.cdt.testsrunner.internal.model.TestingSessionsManager;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TestsRunnerPlugin extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "org.eclipse.cdt.testsrunner"; //$NON-NLS-1$
	private static TestsRunnerPlugin plugin;
	private final TestingSessionsManager sessionsManager = new TestingSessionsManager();

	public TestsRunnerPlugin() {
		plugin = this;
	}

	public static TestsRunnerPlugin getDefault() {
		return plugin;
	}

	public TestingSessionsManager getTestingSessionsManager() {
		return sessionsManager;
	}
}
