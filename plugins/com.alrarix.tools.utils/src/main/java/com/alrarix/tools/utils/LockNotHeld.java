/*
 * Declares a checked exception that adds no fields or behavior beyond Exception.
 */
package com.alrarix.tools.utils;

public class LockNotHeld extends Exception {
	private static final long serialVersionUID = 1L;
}
