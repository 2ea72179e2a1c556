package com.alrarix.tools.ide.tests.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.testrunner.ui.launch.TestConsoleListener;
import com.alrarix.tools.ide.testrunner.ui.launch.TestRunnerLaunch;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.cdt.testsrunner.internal.model.TestingSession;
import org.eclipse.ui.PlatformUI;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.Test;

/**
 * Before a unit-test launch the tool makes a Qt test binary write flushed XML, which the
 * results view reads; other test libraries keep their arguments. The program's output goes to the
 * testing session up to the end of its XML.
 */
public class TestRunnerLaunchTest {

	private static final String ARGS = "org.eclipse.cdt.launch.PROGRAM_ARGUMENTS"; //$NON-NLS-1$

	private static String preLaunch(String runner, String args) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("org.eclipse.debug.core.groups.GroupLaunchConfigurationType").newInstance(null, "testRunner"); //$NON-NLS-1$ //$NON-NLS-2$
		if (runner != null)
			wc.setAttribute("org.eclipse.cdt.testsrunner.launch.TESTS_RUNNER", runner); //$NON-NLS-1$
		wc.setAttribute(ARGS, args);
		new TestRunnerLaunch().stageAction(QDELaunchStage.PRE_LAUNCH, null, wc, null, null);
		return wc.getAttribute(ARGS, (String) null);
	}

	@Test
	public void qtTestsWriteFlushedXml() throws Exception {
		assertEquals("-v2 -xml -flush", preLaunch(null, "-v2")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("-flush -xml", preLaunch("org.eclipse.cdt.testsrunner.qttest", "-flush -xml")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("--gtest_repeat=2", preLaunch("org.eclipse.cdt.testsrunner.gtest", "--gtest_repeat=2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void outputFeedsTheSessionUpToTheEndOfTheXml() throws Exception {
		QDELaunch launch = new QDELaunch(null, "run", null); //$NON-NLS-1$
		TestingSession session = new TestingSession(launch);
		TestConsoleListener listener = new TestConsoleListener(session, launch);
		listener.streamAppended("<?xml version=\"1.0\"?>\n<TestCase name=\"calc\"><TestFunction name=\"add\">", null); //$NON-NLS-1$
		listener.streamAppended("<Incident type=\"pass\"/></TestFunction></TestCase>\nQDEBUG : exit", null); //$NON-NLS-1$
		listener.streamAppended("more output", null); //$NON-NLS-1$
		assertTrue(UiSupport.waitFor(session::isFinished, 5000));
		assertEquals(1, session.getResults().size());
		assertEquals("add pass", session.getResults().get(0).function + " " + session.getResults().get(0).status); //$NON-NLS-1$ //$NON-NLS-2$
		// the results view is shown
		assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("org.eclipse.cdt.testsrunner.resultsview") != null, 5000))); //$NON-NLS-1$
	}
}
