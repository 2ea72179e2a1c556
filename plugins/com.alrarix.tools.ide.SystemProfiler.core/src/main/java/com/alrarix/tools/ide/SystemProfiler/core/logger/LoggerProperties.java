/*
 * Property set for a logging target. initialize registers target name, alias, port and local log
 * file name with default values, and loadDefaults writes those same defaults back. A shared flag
 * records whether logging is active.
 */
package com.alrarix.tools.ide.SystemProfiler.core.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

public class LoggerProperties extends SystemProfilerProperties {
	public static final String TARGET_NAME = "Target Name";
	public static final String TARGET_ALIAS = "Target Aias";
	public static final String TARGET_PORT = "Target Port";
	public static final String LOCAL_LOG_FILENAME = "Log file local name";
	public static final String REMOTE_LOG_FILENAME = "Log file remote name";	
	/**
	 * Because the field is static, setLoggingActive on any instance changes the flag seen by all
	 * instances.
	 */
	protected static boolean loggingActive = false;
	
	public boolean isLoggingActive() {
		return loggingActive;
	}

	public void setLoggingActive(boolean loggingActive) {
		this.loggingActive = loggingActive;
	}
	
	
	public void initialize() {
		addProperty(TARGET_NAME, "", true);
		addProperty(TARGET_ALIAS, "", true);
		// The port defaults to 8000, the same value loadDefaults restores.
		addProperty(TARGET_PORT, new Integer(8000), true);
		addProperty(LOCAL_LOG_FILENAME, "", true);
	}
	
	public void loadDefaults() {
		setPropertyData(TARGET_NAME, "");
		setPropertyData(TARGET_ALIAS, "");
		setPropertyData(TARGET_PORT, new Integer(8000));
		setPropertyData(LOCAL_LOG_FILENAME, "");
	}
}
