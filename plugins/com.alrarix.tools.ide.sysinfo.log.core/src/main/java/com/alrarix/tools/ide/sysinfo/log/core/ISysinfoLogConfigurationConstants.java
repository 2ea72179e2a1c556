package com.alrarix.tools.ide.sysinfo.log.core;

/**
 * Attribute keys for the sysinfo log configuration
 */
public interface ISysinfoLogConfigurationConstants {
	/**
	 * Name of the target being logged (String).
	 */
	public final String ATTR_TARGET_NAME = "ATTR_TARGET_NAME";

	/**
	 * List of element identifiers to be logged on the target (List(String))
	 */
	public final String ATTR_PROCESS_LIST = "ATTR_PROCESS_LIST";

	/**
	 * List of data keys to be logged (List (String))
	 */
	public final String ATTR_DATA_KEY_LIST = "ATTR_DATAKEY_LIST";

	/**
	 * Path of the file that the log is stored in (String)
	 */
	public final String ATTR_FILE_PATH = "ATTR_FILE_PATH";

	/**
	 * List of files that contain log data associated with this configuration
	 */
	public final String ATTR_LOGFILE_LIST = "ATTR_LOGFILE_LIST";

	/**
	 * Integer corresponding to the logging interval
	 */
	public final String ATTR_LOG_INTERVAL = "ATTR_LOG_INTERVAL";

	/**
	 * Integer corresponding to the logging duration
	 */
	public final String ATTR_LOG_DURATION = "ATTR_LOG_DURATION";

	/**
	 * String corresponding to the logging mode (MODE_SNAPSHOT or MODE_CONTINOUS)
	 */
	public final String ATTR_LOG_MODE = "ATTR_LOG_MODE";

	/**
	 * Integer corresponding to the next index to be logged
	 */
	public final String ATTR_START_INDEX = "ATTR_START_INDEX";

	/**
	 * Boolean indicating if the user has cancelled the log job
	 */
	public final String ATTR_USER_CANCELED = "ATTR_USER_CANCELD";

	/**
	 * Integer corresponding to the actual number of seconds logged (real number of samples logged * interval)
	 */
	public final String ATTR_LOG_ACTUAL_DURATION = "ATTR_LOG_ACTUAL_DURATION";
	
	/**
	 * Sysinfo log file extension (sil)
	 */
	public final String LOGFILE_EXT = "sil";

	/**
	 * Snapshot mode
	 */
	public final String MODE_SNAPSHOT = "snapshot";

	/**
	 * Continuous log mode
	 */
	public final String MODE_CONTINOUS = "continous";

	/**
	 * Default log mode
	 */
	public final String DEFAULT_MODE = MODE_SNAPSHOT;
}
