/*
 * Stand-in for the native licence library's licence record: no licence, so every field is empty
 * and the licence counts as expired.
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
}
