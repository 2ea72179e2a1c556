/*
 * Stand-in for the native licence library's licence record: no licence, so every field is empty.
 */
package com.alrarix.install;

public class LicenseInfo {
	public int flags;
	public int productFlags;
	public int expireDays;
	public String serial;
	public int productType;
}
