/*
 * Tests the mudflap violations view, the mudflap launch tool delegate and the mudflap launch tab.
 * The view tests write violation blocks into a temporary log, open it in the view together with a
 * RunningLaunch that the test ends itself, and poll the tree's item count to see whether the view
 * picked up what was appended. They expect a running launch to keep the log followed, an ended
 * launch to have it read once, and Scroll Lock to hold it until turned off. The view steps run
 * inside one UiSupport.sync call and the log is deleted in finally. The launch tests take the
 * first registered launch configuration type and check what the delegate's pre-launch stage and
 * the tab's performApply write into the configuration.
 */
package com.alrarix.tools.ide.tests.mudflap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.mudflap.ui.launch.MudflapLaunchTab;
import com.alrarix.tools.ide.mudflap.ui.views.mfv.MudflapViolationsView;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegateDescriptor;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The violations view follows a mudflap log that grows while its launch runs, and the
 * launch tool's delegate (found through its registration) sets MUDFLAP_OPTIONS before the launch; its tab
 * sends the program's console to the log file the view opens after the launch.
 */
public class MudflapViolationsViewTest {

	/**
	 * Formatted with a violation number and then a source line; each formatted copy is one
	 * violation block, and the tests expect one tree item per block written.
	 */
	private static final String VIOLATION = "*******\nmudflap violation %d (check/write): time=1300000000.5 ptr=0x804a008 size=44\n" //$NON-NLS-1$
			+ "pc=0x4001c8f1 location=`main.c:%d:5 (main)' thread=1\n" //$NON-NLS-1$
			+ "      ./app(main+0x59) [0x8048701]\nnumber of nearby objects: 0\n"; //$NON-NLS-1$

	/** A launch still running, ended on demand as a finished process would end it. */
	static class RunningLaunch extends Launch {
		/**
		 * Built with no configuration and no source locator, in run mode.
		 */
		RunningLaunch() {
			super(null, ILaunchManager.RUN_MODE, null);
		}

		/**
		 * isTerminated answers from this flag instead of from the launch's processes, of which it
		 * has none.
		 */
		private boolean ended;

		/**
		 * The flag is set before fireTerminate so any listener told of the end already sees
		 * isTerminated return true.
		 */
		void end() {
			ended = true;
			fireTerminate();
		}

		@Override
		public boolean isTerminated() {
			return ended;
		}
	}

	// The violations view shows the log's violations
	@Test
	public void viewFollowsTheLogWhileTheLaunchRuns() throws Exception {
		File log = File.createTempFile("mudflap", ".log"); //$NON-NLS-1$ //$NON-NLS-2$
		// The log starts with one violation so the view has something to show before anything is
		// appended.
		Files.write(log.toPath(), String.format(VIOLATION, 1, 12).getBytes(StandardCharsets.US_ASCII));
		RunningLaunch launch = new RunningLaunch();
		try {
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				MudflapViolationsView view = (MudflapViolationsView) page.showView(MudflapViolationsView.ID);
				view.openLog(log.getPath(), null, new IPath[0], null, launch);
				assertTrue("first violation not shown", UiSupport.waitFor(() -> view.getViewer().getTree().getItemCount() == 1, 5000)); //$NON-NLS-1$
				Files.write(log.toPath(), String.format(VIOLATION, 2, 20).getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);
				// Both polls wait up to 5 s; reaching two items after the append shows the view
				// re-read the growing log while the launch was still running.
				assertTrue("appended violation not shown", UiSupport.waitFor(() -> view.getViewer().getTree().getItemCount() == 2, 5000)); //$NON-NLS-1$
				// Ending the launch fires its terminate event before the view is hidden.
				launch.end();
				page.hideView(view);
				return null;
			});
		} finally {
			log.delete();
		}
	}

	// a log opened with Scroll Lock on is not followed until Scroll Lock is off again
	@Test
	public void scrollLockHoldsANewlyOpenedLog() throws Exception {
		File log = File.createTempFile("mudflap", ".log"); //$NON-NLS-1$ //$NON-NLS-2$
		RunningLaunch launch = new RunningLaunch();
		try {
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				MudflapViolationsView view = (MudflapViolationsView) page.showView(MudflapViolationsView.ID);
				// Scroll Lock is turned on before the log is opened; the second call further down
				// turns it off again.
				view.scrollLock();
				view.openLog(log.getPath(), null, new IPath[0], null, launch);
				// The violation is written only after the log is opened, so anything shown must
				// come from following the file.
				Files.write(log.toPath(), String.format(VIOLATION, 1, 12).getBytes(StandardCharsets.US_ASCII));
				// For 1.5 s no item may appear; assertFalse passes only if waitFor gives up and
				// returns false.
				assertFalse("locked view followed the log", UiSupport.waitFor(() -> view.getViewer().getTree().getItemCount() > 0, 1500)); //$NON-NLS-1$
				view.scrollLock();
				assertTrue("unlocked view not updated", UiSupport.waitFor(() -> view.getViewer().getTree().getItemCount() == 1, 5000)); //$NON-NLS-1$
				launch.end();
				page.hideView(view);
				return null;
			});
		} finally {
			log.delete();
		}
	}

	// the log of a launch that has already ended is read to its end, and not followed after
	@Test
	public void logOfAnEndedLaunchIsReadOnce() throws Exception {
		File log = File.createTempFile("mudflap", ".log"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(log.toPath(), String.format(VIOLATION, 1, 12).getBytes(StandardCharsets.US_ASCII));
		RunningLaunch launch = new RunningLaunch();
		// The launch has ended before the log is opened, so the view should read the file once and
		// stop.
		launch.end();
		try {
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				MudflapViolationsView view = (MudflapViolationsView) page.showView(MudflapViolationsView.ID);
				view.openLog(log.getPath(), null, new IPath[0], null, launch);
				assertTrue("violation not shown", UiSupport.waitFor(() -> view.getViewer().getTree().getItemCount() == 1, 5000)); //$NON-NLS-1$
				Files.write(log.toPath(), String.format(VIOLATION, 2, 20).getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND);
				// The second violation must still be missing after 1.5 s, though the first one was
				// shown.
				assertFalse("ended launch's log still followed", UiSupport.waitFor(() -> view.getViewer().getTree().getItemCount() == 2, 1500)); //$NON-NLS-1$
				page.hideView(view);
				return null;
			});
		} finally {
			log.delete();
		}
	}

	// The launch delegate sets MUDFLAP_OPTIONS
	@Test
	public void launchToolSetsMudflapOptionsBeforeTheLaunch() throws Exception {
		// The first registered type is used, and the test sets on it only the mudflap attributes
		// the delegate turns into MUDFLAP_OPTIONS.
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes()[0]
				.newInstance(null, "mudflapOptions"); //$NON-NLS-1$
		config.setAttribute("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable", true); //$NON-NLS-1$
		config.setAttribute("com.alrarix.tools.ide.mudflap.ui.launch.boolean_ignore_reads", true); //$NON-NLS-1$
		config.setAttribute("com.alrarix.tools.ide.mudflap.ui.launch.int_backtrace", 8); //$NON-NLS-1$
		// The delegate is looked up by id through ID_TO_DELEGATE and only its PRE_LAUNCH stage
		// runs, with a Launch wrapping the same configuration, which is read back below to see
		// what the stage wrote.
		IQDELaunchToolDelegateDescriptor.ID_TO_DELEGATE.apply("com.alrarix.tools.ide.mudflap.ui.launch.MudflapLaunchDelegate") //$NON-NLS-1$
				.stageAction(QDELaunchStage.PRE_LAUNCH, new Launch(config, ILaunchManager.RUN_MODE, null), config, null, new NullProgressMonitor());
		Map<?, ?> env = config.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>) null);
		// The value is compared as a whole string, double space included, so any change in option
		// order or spacing fails the test.
		assertEquals("-ignore-reads -backtrace=8  -no-abbreviate", env.get("MUDFLAP_OPTIONS")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void launchTabSendsTheConsoleToTheLogTheViewOpens() throws Exception {
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes()[0]
				.newInstance(null, "mudflapTab"); //$NON-NLS-1$
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				MudflapLaunchTab tab = new MudflapLaunchTab();
				tab.createControl(shell);
				// Here createControl runs before setDefaults; the enable flag and project are set
				// afterwards so initializeFrom shows them and performApply builds the capture file
				// path from the project name demo.
				tab.setDefaults(config);
				config.setAttribute("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable", true); //$NON-NLS-1$
				config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "demo"); //$NON-NLS-1$ //$NON-NLS-2$
				tab.initializeFrom(config);
				tab.performApply(config);
				assertEquals("${workspace_loc:demo}/output.mudflap", config.getAttribute(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, "")); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				shell.dispose();
			}
			return null;
		});
	}
}
