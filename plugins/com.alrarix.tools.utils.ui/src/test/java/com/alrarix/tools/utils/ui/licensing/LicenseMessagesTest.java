package com.alrarix.tools.utils.ui.licensing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.utils.ui.core.Messages;

import org.junit.Test;

/**
 * The no-licence block shows the standard diagnostic; every message key the library
 * reads has its text.
 */
public class LicenseMessagesTest {

	@Test
	public void messagesHaveTheirTexts() {
		assertTrue(QNXLicenseCheck.getStandardDiagnosticMessage().contains("licence")); //$NON-NLS-1$
		for (String key : new String[] { "FindButton.label", "CoreOperationErrorRequestor.msgErrCode", //$NON-NLS-1$ //$NON-NLS-2$
				"CoreOperationErrorRequestor.msgRequest" }) { //$NON-NLS-1$
			assertFalse(key, Messages.getString(key).startsWith("!")); //$NON-NLS-1$
		}
		assertFalse(com.alrarix.tools.utils.ui.nls.Messages.AbstractDeploymentSetupPage_errorLaunchingBrowser.startsWith("NLS missing")); //$NON-NLS-1$
	}
}
