package com.alrarix.tools.ide.tests.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alrarix.tools.ide.core.license.IDELicenseCheck;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * The IDE licence check against the SDK configuration of the running IDE; the licence
 * library stand-in refuses, so the check reports an error.
 */
public class LicenceCheckTest {

	@Test
	public void refusedLicenceIsAnError() {
		IStatus status = IDELicenseCheck.getInstance().getPELicenseStatus(null);
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertFalse(IDELicenseCheck.getInstance().getPELicenseStatus(null, new Integer[] { 1, 4, 5, 7 }).isOK());
	}
}
