/*
 * Writes debug trace lines to standard output and reads the plugin's boolean debug option. trace
 * prints only when the activator instance exists and reports debugging, and printMsg stamps each
 * line with the local hour, minute and second. init must run before debugEnabled, which otherwise
 * returns false.
 */
package com.alrarix.tools.ide.profiler2.core;

import java.util.Calendar;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class ProfilerCoreTracing {

	private static boolean DEBUG;

	public static synchronized void trace(String message) {
		Plugin p = (Plugin) Activator.getDefault();
		if ((p != null) && p.isDebugging()) {
			ProfilerCoreTracing.printMsg("profiler.core " + message);
		}
	}

	private static synchronized void printMsg(String message) {
		Calendar calendar = Calendar.getInstance();
		String timestamp = "<" + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Integer.toString(calendar.get(Calendar.MINUTE)) + ":"
				+ Integer.toString(calendar.get(Calendar.SECOND)) + "> ";
		System.out.print(timestamp);
		String subString;
		// A message over 200 characters is cut into 100-character pieces, each ending in a
		// backslash; a 250-character message prints 100 characters, then the last 150 whole.
		while (message.length() > 200) {
			subString = message.substring(0, 100);
			message = message.substring(100);
			System.out.println(subString + "\\");
		}
		System.out.println(message);
	}

	private static boolean getBooleanDebugOption(String option, boolean defaultValue) {
		String value = Platform.getDebugOption(option);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		// A set value other than true, ignoring case and surrounding spaces, yields false rather
		// than the default.
		return value.equalsIgnoreCase("true"); //$NON-NLS-1$
	}

	public static void init() {
		DEBUG = getBooleanDebugOption("com.alrarix.tools.ide.profiler2.core/debug", false); //$NON-NLS-1$
	}

	public static boolean debugEnabled() {
		return DEBUG;
	}

}
