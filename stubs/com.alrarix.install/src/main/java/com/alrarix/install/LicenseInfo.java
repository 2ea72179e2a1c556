/*
 * Stand-in for the native licence library's licence record: no licence, so every field is empty
 * and the licence counts as expired. Its text tells those fields.
 */
package com.alrarix.install;

public class LicenseInfo {
	public int flags;
	public int productFlags;
	public int expireDays;
	public int serial;
	public int productType;

	public boolean isExpired() {
		return true;
	}

	/** What the record holds, as text. */
	@Override
	public String toString() {
		return "serial " + serial + ", product type " + productType + ", flags 0x" + Integer.toHexString(flags) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ", product flags 0x" + Integer.toHexString(productFlags) + ", expires in " + expireDays + " days"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
