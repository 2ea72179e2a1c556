/*
 * Checks the severity, code, message and title that LicenseStatus derives from LicenseInfo records
 * built by info. The first test uses expiry days to move from OK to INFO to WARNING. The second
 * test covers ERROR results for a dated record and for a blank record.
 */
package com.alrarix.tools.ide.core.license;

import static org.junit.Assert.assertEquals;

import com.alrarix.install.LicenseInfo;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * Severities and texts of a licence status, from the records the licence library returns.
 */
public class LicenseStatusTest {

	/**
	 * Only flags, productFlags and expireDays are set, and every other field keeps the default
	 * that LicenseInfo gives it.
	 */
	private static LicenseInfo info(int flags, int productFlags, int expireDays) {
		LicenseInfo info = new LicenseInfo();
		info.flags = flags;
		info.productFlags = productFlags;
		info.expireDays = expireDays;
		return info;
	}

	@Test
	public void expiringLicenseRemindsThenWarns() {
		assertEquals(IStatus.OK, new LicenseStatus(false, info(1, 0, 61)).getSeverity());
		LicenseStatus reminder = new LicenseStatus(false, info(1, 2, 45));
		assertEquals(IStatus.INFO, reminder.getSeverity());
		// The message is the evaluation reminder template with {0} replaced by the day count, 45.
		assertEquals(LicenseMessages.LicenseMessages_full_message_reminder_evaluation.replace("{0}", "45"), reminder.getMessage());
		assertEquals(LicenseMessages.LicenseMessages_title_reminder_evaluation, reminder.getMessageTitle());
		assertEquals(IStatus.WARNING, new LicenseStatus(false, info(1, 0, 32)).getSeverity());
		// without flag bit 0 there is no expiry date to remind of
		assertEquals(IStatus.OK, new LicenseStatus(false, info(0, 0, 5)).getSeverity());
	}

	@Test
	public void expiredLicenseIsAnError() {
		LicenseStatus dated = new LicenseStatus(true, info(1, 6, 0));
		assertEquals(IStatus.ERROR, dated.getSeverity());
		// The code is EXPIRED here, while the blank record below gives code 0.
		assertEquals(ILicenseStatus.EXPIRED, dated.getCode());
		assertEquals(LicenseMessages.LicenseMessages_full_message_expire_ndk, dated.getMessage());
		// The title is compared with a literal string, not a LicenseMessages constant.
		assertEquals("NDK License Expired", dated.getMessageTitle());

		// what the licence library gives when there is no licence at all
		LicenseStatus none = new LicenseStatus(true, new LicenseInfo());
		assertEquals(IStatus.ERROR, none.getSeverity());
		assertEquals(0, none.getCode());
		assertEquals(LicenseMessages.LicenseMessages_brief_message_generic, none.getMessage());
		// A blank record gives the brief generic text as its message and the full generic text as
		// its complete message.
		assertEquals(LicenseMessages.LicenseMessages_full_message_generic, none.getCompleteMessage());
	}
}
