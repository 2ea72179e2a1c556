/*
 * Tests the target application launch type in two ways. A configuration naming an unknown target
 * is launched while UiSupport closes any dialogs; it must raise one "Launch Error" dialog and
 * start no process. A configuration naming the StandInTarget host is launched only after that
 * host's connection is registered and connected and its system data is found; it must run
 * /usr/bin/env with one environment variable and show that variable in the process console. Both
 * tests build their working copy through config. Cleanup removes the launch, deletes the
 * host-named project and stops the target even when an assertion fails.
 */
package com.alrarix.tools.ide.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.TextConsole;
import org.junit.Test;

/**
 * The target application launch runs the program on the target it names, with its
 * output in a console process; a target that is not known is reported and nothing runs.
 */
public class TargetAppLaunchTest {

	/**
	 * Returns a working copy that is never saved with doSave; both tests launch it as it is.
	 */
	private static ILaunchConfigurationWorkingCopy config(String name, String target) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(IQDELaunchConfigurationConstants.ID_LAUNCH_TARGET_APP).newInstance(null, name);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target);
		// env is run because it prints its environment, which lets the second test find
		// GREETING=target in the console output.
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "/usr/bin/env"); //$NON-NLS-1$ //$NON-NLS-2$
		// With empty arguments, env prints the whole environment instead of running another
		// command.
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Console creation is needed so that DebugUITools.getConsole can later find a TextConsole
		// for the process.
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_APP_CREATE_CONSOLE, true);
		return wc;
	}

	@Test
	public void unknownTargetIsReported() throws Exception {
		ILaunchConfigurationWorkingCopy wc = config("targetAppUnknown", "noSuchTarget"); //$NON-NLS-1$ //$NON-NLS-2$
		// A one-element array holds the result because the lambda cannot assign a local variable.
		ILaunch[] launch = new ILaunch[1];
		// closingDialogs returns the titles of the dialogs it closed while the launch ran, so the
		// error dialog does not block the test.
		List<String> dialogs = UiSupport.closingDialogs(() -> launch[0] = wc.launch(ILaunchManager.RUN_MODE, null));
		assertEquals("[Launch Error]", dialogs.toString()); //$NON-NLS-1$
		// The launch object is still returned after the error, but it must hold no processes.
		assertEquals(0, launch[0].getProcesses().length);
		// Removes the failed launch so that it does not stay in the launch manager for later
		// tests.
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch[0]);
	}

	@Test
	public void programRunsOnTheNamedTarget() throws Exception {
		StandInTarget target = StandInTarget.start();
		// The handle is taken before the try block so that the finally block can delete the
		// host-named project that newTargetProject creates.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		// It stays null if the launch never happens, and the finally block then skips
		// removeLaunch.
		ILaunch launch = null;
		try {
			target.newTargetProject();
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			// The registry learns of the new connection asynchronously, so the test polls for up
			// to 20000 before connecting.
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName(target.host) != null, 20000));
			registry.getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
			// the system data of targets made after the target manager's first use is not added by
			// the qconn plug-in built: take the registry's targets in again
			TargetCorePlugin.getTargetManager().initializeTargets();
			// The launch resolves the target through this system data, so the test waits for it
			// before building the configuration.
			assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.findSystemDataBySourceName(target.host) != null, 20000));
			ILaunchConfigurationWorkingCopy wc = config("targetAppEnv", target.host); //$NON-NLS-1$
			// Environment variables are indexed: the count is 1 and the keys end in ".0". A second
			// variable would need a count of 2 and keys ending in ".1".
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_ENV_VARS, 1);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_ENV_NAME + ".0", "GREETING"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_ENV_VALUE + ".0", "target"); //$NON-NLS-1$ //$NON-NLS-2$
			launch = wc.launch(ILaunchManager.RUN_MODE, null);
			// Index 0 is read on the assumption that the run launch yields a single process.
			IProcess process = launch.getProcesses()[0];
			// The test waits for termination so that env has finished writing before the label and
			// the console are checked.
			assertTrue(UiSupport.waitFor(process::isTerminated, 20000));
			// The label is expected to look like "/usr/bin/env on <host> pid <n>". On failure the
			// actual label is the message.
			assertTrue(process.getLabel(), process.getLabel().startsWith("/usr/bin/env on " + target.host + " pid ")); //$NON-NLS-1$ //$NON-NLS-2$
			// the output is in the process console
			IDocument console = ((TextConsole) DebugUITools.getConsole(process)).getDocument();
			// Console text arrives asynchronously, so the test polls. On failure the message shows
			// what the console held.
			assertTrue(console.get(), UiSupport.waitFor(() -> console.get().contains("GREETING=target"), 5000)); //$NON-NLS-1$
		} finally {
			if (launch != null)
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			// Only the project that newTargetProject created is deleted; when it does not exist,
			// exists() skips the delete.
			if (project.exists())
				project.delete(true, true, null);
			target.stop();
		}
	}
}
