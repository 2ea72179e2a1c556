/*
 * Checks the license layer while the license library refuses everything: the native check must
 * report invalid with its reason on the second line of the error text, and LicenseStatus must pick
 * severity and wording from a LicenseInfo record's product flags and remaining days.
 */
package com.alrarix.tools.utils.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alrarix.install.LicenseInfo;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * The old license checks refuse without the license library and report why.
 */
public class LicenseCheckTest {

	@Test
	public void nativeCheckRefusesWithoutLibrary() {
		assertFalse(QNXLicenseNew.getInstance().isValid());
		assertEquals("No valid license was found.", QNXLicenseNew.getErrorDescription().split("\n")[1]); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void statusTextsFollowProductType() {
		LicenseInfo info = new LicenseInfo();
		info.flags = 1;
		info.productFlags = 3; // alliances
		info.expireDays = 0;
		LicenseStatus expired = new LicenseStatus(true, info);
		assertEquals(IStatus.ERROR, expired.getSeverity());
		assertEquals("Alliance Partner License Expired", expired.getMessageTitle()); //$NON-NLS-1$

		// The same record is reused with only expireDays changed, so a false first argument and 30
		// days left must give a warning rather than an expired error.
		info.expireDays = 30;
		LicenseStatus reminder = new LicenseStatus(false, info);
		assertEquals(IStatus.WARNING, reminder.getSeverity());
		assertEquals("Your alliance partner license expires in 30 days.", reminder.getMessage()); //$NON-NLS-1$
	}
}
