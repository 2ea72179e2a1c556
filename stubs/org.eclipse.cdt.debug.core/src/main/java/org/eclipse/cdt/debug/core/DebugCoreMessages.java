/*
 * Stand-in for CDT's DebugCoreMessages (CDT is not served): the C/C++ debug core's messages (the key, when no text is known).
 */
package org.eclipse.cdt.debug.core;

public class DebugCoreMessages {
	public static String getString(String key) {
		return key;
	}
}
