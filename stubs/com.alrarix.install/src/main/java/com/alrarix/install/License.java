/*
 * Stand-in for the native licence library, which cannot be had. It always refuses: no key, file,
 * setting or date makes checkLicense answer true.
 */
package com.alrarix.install;

public class License {
	private static String licenseDir;

	public static void setLicenseDir(String dir) throws LicenseException {
		licenseDir = dir;
	}

	public static String getLicenseDir() {
		return licenseDir;
	}

	public static LicenseInfo getInfo(int product) throws LicenseException {
		return new LicenseInfo();
	}

	public static boolean checkLicense(int product, int flags, int prodBits, int prodMask) throws LicenseException {
		return false;
	}
}
