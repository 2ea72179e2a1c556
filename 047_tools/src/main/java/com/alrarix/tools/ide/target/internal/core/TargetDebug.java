/*
 * Prints a message with the time of day to standard output, but only while the core plugin reports
 * debugging on.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.util.Calendar;

public class TargetDebug {
	public static void debugMsg(String debugInfo) {
		if (TargetCorePlugin.getDefault().isDebugging()) {
			Calendar calendar = Calendar.getInstance();
			// Fields are not zero-padded: 9:05:03 prints as "<9:5:3> ".
			String msg = "<" + Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + ":" +
			Integer.toString(calendar.get(Calendar.MINUTE)) + ":" +
			Integer.toString(calendar.get(Calendar.SECOND)) + "> " +
			debugInfo + "\n";
			System.out.print(msg);
		}
	}
	
}
