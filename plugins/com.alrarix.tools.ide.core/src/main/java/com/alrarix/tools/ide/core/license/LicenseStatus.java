/*
 * Turns one license check result into an Eclipse status whose severity, code and message depend on
 * expiry. The constructor sets severity and the stored message once. The getters then format texts
 * with the remaining day count from LicenseInfo and choose expire or reminder wording by whether
 * the severity is ERROR.
 */
package com.alrarix.tools.ide.core.license;

import com.alrarix.install.LicenseInfo;

import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LicenseStatus extends Status implements ILicenseStatus {
	static final String PLUGIN_ID = "com.alrarix.tools.license"; //$NON-NLS-1$

	private static final int EXPIRE_DAYS_WARNING = 60; // Remind when license
														// is due in 60 days.
	private static final int EXPIRE_DAY_FORCED_WARNING = 32; // Warn when license
																// is due in 32
																// days or less.

	private LicenseInfo licInfo;

	public LicenseStatus(boolean expired, LicenseInfo info) {
		super(IStatus.OK, PLUGIN_ID, 0, "", null); //$NON-NLS-1$ // default to
													// OK status
		licInfo = info;
		if (expired) {
			setSeverity(IStatus.ERROR);
			// Only when the low bit of info.flags is set does the status get code EXPIRED and a
			// type-specific text; otherwise the generic brief text is used.
			if ((info.flags & 1) == 1) {
				setCode(EXPIRED);
				setMessage(LicenseMessages.getMessage(LicenseMessages.FULL_MESSAGE, true, info.productFlags & 0xf));
			} else {
				setMessage(LicenseMessages.LicenseMessages_brief_message_generic);
			}
		} else { // license not expired
			// Example: 45 days left gives INFO, 20 gives WARNING, and 90 stays OK with an empty
			// message.
			if ((info.flags & 1) == 1 && info.expireDays <= EXPIRE_DAYS_WARNING) {
				setMessage(LicenseMessages.getMessage(LicenseMessages.FULL_MESSAGE, false, info.productFlags & 0xf));
				setSeverity(IStatus.INFO); // Use info severity as reminder
												// message
				if (info.expireDays <= EXPIRE_DAY_FORCED_WARNING) {
					setSeverity(IStatus.WARNING);
				}
			}
		}
	}

	@Override
	public String getMessageTitle() {
		int productType = licInfo.productFlags & 0xf;
		return LicenseMessages.getMessage(LicenseMessages.TITLE, (getSeverity() == IStatus.ERROR), productType);
	}

	@Override
	public String getMessage() {
		String message = super.getMessage();
		if ((licInfo.flags & 1) == 1) {
			// {0} in the stored pattern becomes expireDays; a text set without the low flag bit is
			// returned unformatted.
			message = MessageFormat.format(message, new Integer(licInfo.expireDays));
		}
		return message;
	}

	@Override
	public String getCompleteMessage() {
		int productType = licInfo.productFlags & 0xf;
		if ((licInfo.flags & 1) == 1) {
			// Expire or reminder wording follows the current severity, so a later setSeverity call
			// changes which text is returned.
			String message = LicenseMessages.getMessage(LicenseMessages.FULL_MESSAGE, (getSeverity() == IStatus.ERROR), productType);
			return MessageFormat.format(message, new Integer(licInfo.expireDays));
		} else {
			return LicenseMessages.LicenseMessages_full_message_generic;
		}
	}
	
	@Override
	public LicenseInfo getLicenseInfo() {
		return licInfo;
	}
}
