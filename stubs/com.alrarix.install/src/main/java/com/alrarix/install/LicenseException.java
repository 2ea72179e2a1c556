/*
 * Stand-in for the native licence library's error.
 */
package com.alrarix.install;

public class LicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super(message);
	}
}
