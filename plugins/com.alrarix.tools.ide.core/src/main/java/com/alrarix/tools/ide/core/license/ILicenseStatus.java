/*
 * Extends IStatus with title, full-message and license-info accessors, and reserves code 1 for an
 * expired license.
 */
package com.alrarix.tools.ide.core.license;

import com.alrarix.install.LicenseInfo;

import org.eclipse.core.runtime.IStatus;

public interface ILicenseStatus extends IStatus {

	/*
	 * Status code of an expired license.
	 */

	int EXPIRED = 1;

	public String getMessageTitle();

	public String getCompleteMessage();

	public LicenseInfo getLicenseInfo();
}
