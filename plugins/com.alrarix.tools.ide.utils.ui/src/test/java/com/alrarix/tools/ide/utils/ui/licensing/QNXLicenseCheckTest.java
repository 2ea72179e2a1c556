package com.alrarix.tools.ide.utils.ui.licensing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The no-licence block of the cached licence gate shows the standard diagnostic.
 */
public class QNXLicenseCheckTest {

	@Test
	public void diagnosticMessageIsTheLicenceText() {
		assertTrue(QNXLicenseCheck.getStandardDiagnosticMessage().contains("licence")); //$NON-NLS-1$
	}
}
