/*
 * Reads the plug-in's tracing switches from the platform debug options and prints time-stamped
 * trace lines to standard output. init must run first; until then every flag stays false, and the
 * per-area flags are read only when the master debug option is on.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.util.Calendar;

import org.eclipse.core.runtime.Platform;

/**
 * Debugging options and routines for the target plugin.
 * 
 */
public class TargetDebug {

	private static boolean DEBUG = false;
	public static boolean DEBUG_SET_DATA = false;
	public static boolean DEBUG_TIMER_REQUESTS = false;
	public static boolean DEBUG_GET_DATA = false;
	public static boolean DEBUG_REFRESH_REQUESTS = false;

	/**
	 * Prints out the specified debug message prefixed with the current time.
	 */

	public static void debugMsg(String msg, boolean debugThis) {
		// Prints only when both the plug-in's own debugging state and the caller's flag are true.
		// The time fields are not zero-padded, so 9:05:03 prints as "<9:5:3> ".
		if (TargetCorePlugin.getDefault().isDebugging() && debugThis) {
			Calendar cal = Calendar.getInstance();
			String time =
				"<"
					+ Integer.toString(cal.get(Calendar.HOUR_OF_DAY))
					+ ":"
					+ Integer.toString(cal.get(Calendar.MINUTE))
					+ ":"
					+ Integer.toString(cal.get(Calendar.SECOND))
					+ "> ";
			String str = time + msg + "\n";
			System.out.print(str);
		}
	}

	/**
	 * An unset option returns the default; otherwise only "true", after trimming and ignoring
	 * case, counts as on.
	 */
	private static boolean getBooleanDebugOption(String option, boolean def) {
		String aDebugOption = Platform.getDebugOption(option);
		if (aDebugOption == null)
			return def;
		return aDebugOption.trim().equalsIgnoreCase("true"); //$NON-NLS-1$
	}

	public static void init() {
		DEBUG = getBooleanDebugOption("com.alrarix.tools.ide.target.core/debug", false); //$NON-NLS-1$
		// When the master option is off, the four area flags keep whatever values they already
		// had.
		if (DEBUG) {
			DEBUG_TIMER_REQUESTS =
				getBooleanDebugOption(
					"com.alrarix.tools.ide.target.core/debug/timer_requests",
					false);
			DEBUG_REFRESH_REQUESTS =
				getBooleanDebugOption(
					"com.alrarix.tools.ide.target.core/debug/refresh_requests",
					false);
			DEBUG_GET_DATA =
				getBooleanDebugOption(
					"com.alrarix.tools.ide.target.core/debug/get_data",
					false);
			DEBUG_SET_DATA =
				getBooleanDebugOption(
					"com.alrarix.tools.ide.target.core/debug/set_data",
					false);
		}
	}

	public static boolean debugEnabled() {
		return DEBUG;
	}
}
