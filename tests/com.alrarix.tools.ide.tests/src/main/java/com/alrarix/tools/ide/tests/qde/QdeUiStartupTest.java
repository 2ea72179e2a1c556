package com.alrarix.tools.ide.tests.qde;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.tests.TestRunnerStartup;
import com.alrarix.tools.ide.tests.UiSupport;

import org.junit.Test;

/**
 * The start-up checks of the QDE UI plug-in run the licence check; the licence library
 * stand-in refuses, so the plug-in warns with its "QNX License Validation Error" dialog (the IDE
 * keeps running). The test runner closes the start-up dialogs and records their titles.
 */
public class QdeUiStartupTest {

	@Test
	public void refusedLicenceIsReportedAtStartup() throws Exception {
		QdeUiPlugin.getDefault();
		assertTrue(TestRunnerStartup.STARTUP_DIALOGS.toString(),
				UiSupport.waitFor(() -> TestRunnerStartup.STARTUP_DIALOGS.contains("QNX License Validation Error"), 30000)); //$NON-NLS-1$
	}
}
