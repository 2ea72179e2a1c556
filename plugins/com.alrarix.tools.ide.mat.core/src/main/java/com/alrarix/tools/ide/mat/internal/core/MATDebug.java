package com.alrarix.tools.ide.mat.internal.core;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;

import java.util.Calendar;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * Holds the on/off flags for each debug category. All flags are false until init() reads them from
 * the platform debug options. The public flags can also be set directly.
 */
public class MATDebug {
private static boolean DEBUG = false;
public static boolean DEBUG_SQL = false;
public static boolean DEBUG_SQL_2 = false;
public static boolean DEBUG_QCONN = false;
public static boolean DEBUG_DMALLOC = false;
public static boolean DEBUG_DMALLOC_TOTAL = false;

/**
 * Output a debug message to the console, if general debug is enabled.
 * @param mesg the message text.
 */
public static void debugMsg(String mesg) {
	debugMsg(mesg, DEBUG);
}

/**
 * Output a SQL debug message to the console, if SQL debug is enabled.
 * @param mesg the message text.
 */
public static void debugSQLRequests(String mesg) {
	debugMsg(mesg, DEBUG_SQL);
}

/**
 * Output a SQL_2 debug message to the console, if SQL_2 debug is enabled.
 * @param mesg the message text.
 */
public static void debugSQL2Requests(String mesg) {
	debugMsg(mesg, DEBUG_SQL_2);
}

/**
 * Output a QCONN debug message to the console, if QCONN debug is enabled.
 * @param mesg the message text.
 */
public static void debugQCONNRequests(String mesg) {
	debugMsg(mesg, DEBUG_QCONN);
}

/**
 * Output a DMALLOC debug message to the console, if DMALLOC debug is enabled.
 * @param mesg the message text.
 */
public static void debugDMallocRequests(String mesg) {
	debugMsg(mesg, DEBUG_DMALLOC);
}

/**
 * Output a DMALLOC_TOTAL debug message to the console, if DMALLOC_TOTAL debug is enabled.
 * @param mesg the message text.
 */
public static void debugDMallocTotalRequests(String mesg) {
	debugMsg(mesg, DEBUG_DMALLOC_TOTAL);
}

/**
 * Output a debug message to the console if the plugin is debugging.
 * @param debugInfo the message text.
 * @param optionEnabled if true, then the message will be output, otherwise it won't be
 */
public static synchronized void debugMsg(String debugInfo, boolean optionEnabled) {
	Plugin plugin = MATCorePlugin.getDefault(); 

	if (plugin != null	&& plugin.isDebugging() && optionEnabled) {					
		printMsg(debugInfo);

	}
}
/**
 * Output a time-stamped debug message to the console.
 * @param debugInfo the message text.
 */
private static synchronized void printMsg(String debugInfo) {

	Calendar calendar = Calendar.getInstance();
	// Fields are not zero-padded, so 9:05:03 prints as "<9:5:3> ".
	String msg = "<"
			+ Integer.toString(calendar.get(Calendar.HOUR_OF_DAY)) + ":"
			+ Integer.toString(calendar.get(Calendar.MINUTE)) + ":"
			+ Integer.toString(calendar.get(Calendar.SECOND)) + "> ";
			
	// while longer than 200 characters, emit 100-character chunks ending in a backslash
	System.out.print(msg);
	
	// Messages of 200 characters or fewer print whole. Example: 350 characters print as 100 plus a
	// backslash, 100 plus a backslash, then the last 150. The final line can hold up to 200.
	while (debugInfo.length() > 200)
	{
		String partial = debugInfo.substring(0,100);
		debugInfo = debugInfo.substring(100);
		System.out.println(partial + "\\");
	}
	System.out.println(debugInfo);
}

private static boolean getBooleanDebugOption(final String option, final boolean dfault) {
	String value = Platform.getDebugOption(option);
	if (value == null)
		return dfault;
		
	// Only "true", in any case and with surrounding whitespace, turns an option on. Any other
	// value, such as "yes", gives false. A missing option gives dfault.
	return value.trim().equalsIgnoreCase(Boolean.TRUE.toString());
}

public static void init() {
	DEBUG = getBooleanDebugOption("com.alrarix.tools.ide.mat.core/debug", false); //$NON-NLS-1$
	DEBUG_SQL = getBooleanDebugOption("com.alrarix.tools.ide.mat.core/debug/sql_requests", false); //$NON-NLS-1$
	DEBUG_SQL_2 = getBooleanDebugOption("com.alrarix.tools.ide.mat.core/debug/sql_2_requests", false); //$NON-NLS-1$
	DEBUG_QCONN = getBooleanDebugOption("com.alrarix.tools.ide.mat.core/debug/qconn_requests", false); //$NON-NLS-1$
	DEBUG_DMALLOC = getBooleanDebugOption("com.alrarix.tools.ide.mat.core/debug/dmalloc_requests", false); //$NON-NLS-1$
	DEBUG_DMALLOC_TOTAL = getBooleanDebugOption("com.alrarix.tools.ide.mat.core/debug/dmalloc_total_requests", false); //$NON-NLS-1$
}

/**
 * Reports only the general flag, not the category flags.
 */
public static boolean debugEnabled() {
	return DEBUG;
}
}
