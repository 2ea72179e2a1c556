/*
 * Adds a license title and a full message to IStatus; EXPIRED is a status code.
 */
package com.alrarix.tools.utils.license;

import org.eclipse.core.runtime.IStatus;

public interface ILicenseStatus extends IStatus {

	public static final int EXPIRED = 1;
	public abstract String getMessageTitle();
	public abstract String getCompleteMessage();
}
