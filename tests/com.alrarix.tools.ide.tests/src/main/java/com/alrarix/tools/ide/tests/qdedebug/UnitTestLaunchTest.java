/*
 * Tests the unit-test launch type against a StandInTarget. A C program built here with gcc is
 * uploaded to the target's /tmp and run there, and its XML output turns into results in a new
 * TestingSession. Run and debug mode share launchOnTarget: it starts and connects the target,
 * builds the program, launches, then waits for a new session to finish; in debug mode it also
 * reads gdb's console. A third test names a target that does not exist and expects a CoreException
 * with no launch added. Every test deletes the projects it makes in a finally block, and
 * launchOnTarget also stops the target there.
 */
package com.alrarix.tools.ide.tests.qdedebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.testsrunner.internal.TestsRunnerPlugin;
import org.eclipse.cdt.testsrunner.internal.model.TestingSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.junit.Test;

/**
 * The unit-test launch uploads a test program to the (stand-in) target, runs it there with
 * the flags that make it write flushed XML and hands its results to the unit testing session. In
 * debug mode gdb attaches to the program on the target before it is released.
 */
public class UnitTestLaunchTest {

	@Test
	public void resultsOfTheTargetRunReachTheTestingSession() throws Exception {
		launchOnTarget(ILaunchManager.RUN_MODE);
	}

	@Test
	public void inDebugModeGdbRunsTheProgramOnTheTarget() throws Exception {
		launchOnTarget(ILaunchManager.DEBUG_MODE);
	}

	@Test
	public void aTargetThatIsNotConnectedIsRefused() throws Exception {
		IProject project = UiSupport.project("qdeUnitTestNoTarget"); //$NON-NLS-1$
		try {
			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.testrunner.ui.TestLaunch").newInstance(null, "qdeUnitTestNoTarget"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "calc"); //$NON-NLS-1$ //$NON-NLS-2$
			// No connection in the target registry has this name, so the launch is expected to
			// fail with "Target is not connected".
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "no-such-target"); //$NON-NLS-1$
			// Counted before launching, so the check after the catch shows that the refused launch
			// never reached the launch manager's list.
			int launches = DebugPlugin.getDefault().getLaunchManager().getLaunches().length;
			try {
				wc.launch(ILaunchManager.RUN_MODE, null);
				// Runs only if launch returns normally; fail throws AssertionError, which the
				// CoreException catch below does not swallow.
				fail();
			} catch (CoreException e) {
				assertEquals("Target is not connected", e.getStatus().getMessage()); //$NON-NLS-1$
			}
			assertEquals(launches, DebugPlugin.getDefault().getLaunchManager().getLaunches().length);
		} finally {
			project.delete(true, true, null);
		}
	}

	private void launchOnTarget(String mode) throws Exception {
		StandInTarget target = StandInTarget.start();
		// The program is uploaded to "/tmp" (set below), so that folder has to exist under the
		// target's root first.
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeUnitTest"); //$NON-NLS-1$
		org.eclipse.cdt.core.CProjectNature.addCNature(project, null);
		ILaunch launch = null;
		try {
			// The target project is made before connecting, since the connection is then looked up
			// by the host name.
			target.newTargetProject();
			TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
			// a test program that writes its results as XML only when asked as the launch asks
			File source = project.getLocation().append("calc.c").toFile(); //$NON-NLS-1$
			// The program prints its XML only when both -xml and -flush are among its arguments;
			// otherwise it prints one plain PASS line and returns 0. Two XML results in the
			// session therefore prove the launch passed both flags. In XML mode it returns 1.
			Files.writeString(source.toPath(), "#include <stdio.h>\n#include <string.h>\nint main(int c, char **v) { int x = 0, f = 0;\n" //$NON-NLS-1$
					+ "for (int i = 1; i < c; i++) { x |= !strcmp(v[i], \"-xml\"); f |= !strcmp(v[i], \"-flush\"); }\n" //$NON-NLS-1$
					+ "if (!x || !f) { printf(\"PASS   : calc::add()\\n\"); return 0; }\n" //$NON-NLS-1$
					+ "printf(\"<?xml version=\\\"1.0\\\"?>\\n<TestCase name=\\\"calc\\\">\\n<TestFunction name=\\\"add\\\"><Incident type=\\\"pass\\\" file=\\\"\\\" line=\\\"0\\\"/></TestFunction>\\n\");\n" //$NON-NLS-1$
					+ "printf(\"<TestFunction name=\\\"sub\\\"><Incident type=\\\"fail\\\" file=\\\"calc.c\\\" line=\\\"9\\\"><Description>not the same</Description></Incident></TestFunction>\\n</TestCase>\\n\");\n" //$NON-NLS-1$
					+ "return 1; }\n"); //$NON-NLS-1$
			File exe = project.getLocation().append("calc").toFile(); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-o", exe.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			project.refreshLocal(IProject.DEPTH_INFINITE, null);

			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.testrunner.ui.TestLaunch").newInstance(null, "qdeUnitTest"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "calc"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
			// Kept so the wait below looks for a different session object; without it, a session
			// left active by an earlier test would end the wait at once.
			TestingSession before = TestsRunnerPlugin.getDefault().getTestingSessionsManager().getActiveSession();
			launch = wc.launch(mode, null);
			assertTrue(UiSupport.waitFor(() -> TestsRunnerPlugin.getDefault().getTestingSessionsManager().getActiveSession() != before, 20000));
			TestingSession session = TestsRunnerPlugin.getDefault().getTestingSessionsManager().getActiveSession();
			assertNotNull(session);
			assertTrue(UiSupport.waitFor(session::isFinished, 30000));
			// One result per TestFunction element, in file order: add passes, and sub fails with
			// the Description text as its message.
			assertEquals(2, session.getResults().size());
			assertEquals("add pass", session.getResults().get(0).function + " " + session.getResults().get(0).status); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("sub fail not the same", session.getResults().get(1).function + " " + session.getResults().get(1).status + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ session.getResults().get(1).message);
			if (ILaunchManager.DEBUG_MODE.equals(mode)) {
				IProcess gdb = null;
				for (IProcess p : launch.getProcesses())
					if ("gdb".equals(p.getLabel())) //$NON-NLS-1$
						gdb = p;
				assertNotNull(gdb);
				// gdb's later notes come with the answer to the next command typed into its console
				gdb.getStreamsProxy().write("info inferiors\n"); //$NON-NLS-1$
				// Effectively final copy for the lambda, since gdb is reassigned inside the loop.
				IProcess debugger = gdb;
				// The program returns 1 in XML mode, and gdb's exit note shows that code as 01.
				assertTrue(UiSupport.waitFor(() -> CoreFileLaunchTest.console(debugger).contains(") exited with code 01]"), 10000)); //$NON-NLS-1$
				// Shows gdb reached the program through a remote connection rather than starting
				// it locally.
				assertTrue(CoreFileLaunchTest.console(gdb).contains("Remote debugging using localhost:")); //$NON-NLS-1$
			}
		} finally {
			// launch stays null if setup failed before launching; it is terminated before being
			// removed from the manager.
			if (launch != null) {
				launch.terminate();
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
			project.delete(true, true, null);
			// newTargetProject makes a workspace project named after the host; it is deleted with
			// its contents, even if out of sync.
			IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
			if (targetProject.exists())
				targetProject.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
			// Stopped last, once no project or launch still uses it.
			target.stop();
		}
	}
}
