/*
 * Writes timestamped trace lines to standard output, and trace prints only while the plugin
 * reports isDebugging. init reads this plugin's debug options into static flags, and debugEnabled
 * reports the first of them.
 */
package com.alrarix.tools.ide.profiler2.ui;

import java.util.Calendar;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

public class ProfilerTracing {
	
	private static boolean DEBUG = false;
	private static boolean DEBUG_EVENTS = false;
	
	public static synchronized void trace(String info) {
		Plugin plugin = Activator.getDefault();
		if (plugin != null && plugin.isDebugging()) {
			printMsg(info);
		}
	}
	
	private static synchronized void printMsg(String info) {
		Calendar c = Calendar.getInstance();
		// The fields are not zero-padded, so 9:05:03 prints as <9:5:3>.
		String timeString = '<'+Integer.toString(c.get(Calendar.HOUR_OF_DAY))+':'+Integer.toString(c.get(Calendar.MINUTE))+':'+Integer.toString(c.get(Calendar.SECOND))+"> ";
		System.out.print(timeString);
		// A message over 200 characters is cut into 100-character pieces, each ending in a
		// backslash, until at most 200 remain. A 450-character message prints three such pieces
		// and then the last 150.
		while (info.length() > 200) {
			String start = info.substring(0, 100);
			info = info.substring(100);
			System.out.println(start+'\\');
		}
		System.out.println(info);
	}

	private static boolean getBooleanDebugOption(String str, boolean value) {
		String option = Platform.getDebugOption(str);
		if (option == null) {
			return value;
		}
		option = option.trim();
		return option.equalsIgnoreCase("true");
	}
	
	public static void init() {
		DEBUG = getBooleanDebugOption("com.alrarix.tools.ide.profiler2.ui/debug", false);
		DEBUG_EVENTS = getBooleanDebugOption("com.alrarix.tools.ide.profiler2.ui/debug/trace", false);
	}

	/**
	 * This stays false until init has run.
	 */
	public static boolean debugEnabled() {
		return DEBUG;
	}

}
