/*
 * Defines the logger's configuration: the key of each setting, the choices for its three combo
 * settings, and the default and limit values used to build them. initialize registers every
 * setting with its starting value, and loadDefaults writes the same values back, so the two
 * methods must list the same keys and values. Combo settings store an int index into their choice
 * array. Numeric settings are wrapped in QInteger or QDouble together with a default, a minimum
 * and a maximum. LoggerWizardDialog fetches the shared instance through PROPERTIES_ID.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QDouble;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

public class LoggerProperties extends SystemProfilerProperties  {

	/**
	 * Key passed to SystemProfilerProperties.getProperties to obtain this property set.
	 */
	public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.ui.properties.logger";

	/**
	 * These strings are the keys given to addProperty and setPropertyData, and other code reads
	 * the settings through the same constants, so changing a string changes the key everywhere the
	 * constant is used.
	 */
	public static final String TARGET_NAME = "Target Name";
	public static final String TARGET_ALIAS = "Target Aias";
	public static final String TARGET_PORT = "Target Port";
	public static final String LOCAL_LOG_FILENAME = "Log file local name";
	public static final String LOCAL_INFO_FILENAME = "Info file local name";
	public static final String REMOTE_LOG_FILENAME = "Log file remote name";
	public static final String REMOTE_INFO_FILENAME = "Info file remote name";
	public static final String NUMBER_OF_KERNEL_BUFFERS = "Number of kernel buffers";
	public static final String NUMBER_OF_TRACE_BUFFERS = "Number of qconn buffers";
	public static final String NUMBER_OF_ITERATIONS = "Number of iterations";
	public static final String PERIOD_LENGTH = "Period length";
	
	public static final String LOGGING_TYPE = "Logging type";
	public static final String LOG_FILE_MODE = "Log file mode";
	public static final String INFO_FILE_MODE = "Info file mode";
	
	/**
	 * Choice labels. SAVE_ON_TARGET_THEN_UPLOAD appears both in LOG_FILE_MODES, at index 1, and in
	 * INFO_FILE_MODES, at index 2, so modes have to be compared by index within their own array,
	 * not by label.
	 */
	public static final String ITERATIONS = "Iterations";
	public static final String PERIOD_OF_TIME = "Period of time";
	public static final String STREAM = "Stream";
	public static final String SAVE_ON_TARGET_THEN_UPLOAD = "Save on target then upload";
	public static final String DO_NOT_GENERATE = "Do not generate";
	public static final String GENERATE_ONLY_ON_THE_TARGET = "Generate only on the target";

	public void initialize() {
		addProperty(TARGET_NAME, "", true);
		addProperty(TARGET_ALIAS, "", true);
		addProperty(TARGET_PORT, new Integer(8000), true);
		// The combo form takes an index and its choice array: LOGGING_TYPE_DEFAULT is 1, which
		// selects LOGGING_TYPES[1], "Period of time".
		addProperty(LOGGING_TYPE, LOGGING_TYPE_DEFAULT, true, LOGGING_TYPES);
		// Each numeric setting carries its own bounds: iterations start at 32 within 1 to
		// Integer.MAX_VALUE, and period length starts at 3.0 within 0.1 to 1000.0.
		addProperty(NUMBER_OF_ITERATIONS, new QInteger(NUMBER_OF_ITERATIONS_DEFAULT, NUMBER_OF_ITERATIONS_MIN, NUMBER_OF_ITERATIONS_MAX), true);
		addProperty(PERIOD_LENGTH, new QDouble(PERIOD_LENGTH_DEFAULT, PERIOD_LENGTH_MIN, PERIOD_LENGTH_MAX), true);
		addProperty(NUMBER_OF_KERNEL_BUFFERS, new QInteger(NUMBER_OF_KERNEL_BUFFERS_DEFAULT, NUMBER_OF_KERNEL_BUFFERS_MIN, NUMBER_OF_KERNEL_BUFFERS_MAX), true);
		addProperty(NUMBER_OF_TRACE_BUFFERS, new QInteger(NUMBER_OF_TRACE_BUFFERS_DEFAULT, NUMBER_OF_TRACE_BUFFERS_MIN, NUMBER_OF_TRACE_BUFFERS_MAX), true);
		addProperty(LOG_FILE_MODE, LOG_FILE_MODE_DEFAULT, true, LOG_FILE_MODES);
		addProperty(LOCAL_LOG_FILENAME, "", true);
		addProperty(REMOTE_LOG_FILENAME, REMOTE_LOG_FILENAME_DEFAULT, true);		
		addProperty(INFO_FILE_MODE, INFO_FILE_MODE_DEFAULT, true, INFO_FILE_MODES);
		addProperty(LOCAL_INFO_FILENAME, "", true);
		addProperty(REMOTE_INFO_FILENAME, REMOTE_INFO_FILENAME_DEFAULT, true);		
	}

	/**
	 * Load default values
	 */
	public void loadDefaults() {
		// Mirrors initialize value for value. The literal port 8000 and the empty strings appear
		// in both methods, so they have to be changed together.
		setPropertyData(TARGET_NAME, "");
		setPropertyData(TARGET_ALIAS, "");
		setPropertyData(TARGET_PORT, new Integer(8000));
		setPropertyData(LOGGING_TYPE, LOGGING_TYPE_DEFAULT);
		setPropertyData(NUMBER_OF_ITERATIONS, new QInteger(NUMBER_OF_ITERATIONS_DEFAULT, NUMBER_OF_ITERATIONS_MIN, NUMBER_OF_ITERATIONS_MAX));
		setPropertyData(PERIOD_LENGTH, new QDouble(PERIOD_LENGTH_DEFAULT, PERIOD_LENGTH_MIN, PERIOD_LENGTH_MAX));
		setPropertyData(NUMBER_OF_KERNEL_BUFFERS, new QInteger(NUMBER_OF_KERNEL_BUFFERS_DEFAULT, NUMBER_OF_KERNEL_BUFFERS_MIN, NUMBER_OF_KERNEL_BUFFERS_MAX));
		setPropertyData(NUMBER_OF_TRACE_BUFFERS, new QInteger(NUMBER_OF_TRACE_BUFFERS_DEFAULT, NUMBER_OF_TRACE_BUFFERS_MIN, NUMBER_OF_TRACE_BUFFERS_MAX));
		setPropertyData(LOG_FILE_MODE, LOG_FILE_MODE_DEFAULT);
		setPropertyData(LOCAL_LOG_FILENAME, "");
		setPropertyData(REMOTE_LOG_FILENAME, REMOTE_LOG_FILENAME_DEFAULT);
		setPropertyData(INFO_FILE_MODE, INFO_FILE_MODE_DEFAULT);
		setPropertyData(LOCAL_INFO_FILENAME, "");
		setPropertyData(REMOTE_INFO_FILENAME, REMOTE_INFO_FILENAME_DEFAULT);		
	}
	
	/**
	 * Each index constant is the position of its label in the array just above it, so reordering
	 * an array means renumbering its constants.
	 */
	public static final String[] LOGGING_TYPES = {ITERATIONS, PERIOD_OF_TIME};
	public static final int LOGGING_TYPE_ITERATIONS = 0;
	public static final int LOGGING_TYPE_PERIOD_OF_TIME = 1;
	
	public static final String[] LOG_FILE_MODES = {STREAM, SAVE_ON_TARGET_THEN_UPLOAD};
	public static final int LOG_FILE_MODE_STREAM = 0;
	public static final int LOG_FILE_MODE_SAVE_THEN_UPLOAD = 1;
	
	/**
	 * Index 2 of this array is the value LoggerWizardDialog tests to decide whether there is a
	 * local info file to refresh.
	 */
	public static final String[] INFO_FILE_MODES = {DO_NOT_GENERATE, GENERATE_ONLY_ON_THE_TARGET, SAVE_ON_TARGET_THEN_UPLOAD};
	public static final int INFO_FILE_MODE_DONT_GENERATE = 0;
	public static final int INFO_FILE_MODE_ONLY_ON_TARGET = 1;
	public static final int INFO_FILE_MODE_SAVE_THEN_UPLOAD = 2;
	
	public static final String LOCAL_LOG_FILENAME_DEFAULT = "/logfile.kev";
	public static final String LOCAL_INFO_FILENAME_DEFAULT = "/infofile.txt";
	/**
	 * The remote defaults place both files under /dev/shmem on the target.
	 */
	public static final String REMOTE_LOG_FILENAME_DEFAULT = "/dev/shmem/logfile.kev";
	public static final String REMOTE_INFO_FILENAME_DEFAULT = "/dev/shmem/infofile.txt";

	// value for combos where applicable
	public static final int LOGGING_TYPE_DEFAULT = LOGGING_TYPE_PERIOD_OF_TIME;
	/**
	 * These defaults are indices: 1 selects "Save on target then upload" for the log file and
	 * "Generate only on the target" for the info file.
	 */
	public static final int LOG_FILE_MODE_DEFAULT = LOG_FILE_MODE_SAVE_THEN_UPLOAD;
	public static final int INFO_FILE_MODE_DEFAULT = INFO_FILE_MODE_ONLY_ON_TARGET;
		
	/**
	 * These three values bound and seed the QDouble that both initialize and loadDefaults build.
	 */
	public static final double PERIOD_LENGTH_MIN = 0.1;
	public static final double PERIOD_LENGTH_DEFAULT = 3.0;
	public static final double PERIOD_LENGTH_MAX = 1000.0;
	
	/**
	 * Both buffer counts share the range 4 to 1024, but their defaults differ: 32 kernel buffers
	 * and 128 trace buffers.
	 */
	public static final int NUMBER_OF_KERNEL_BUFFERS_MIN = 4;
	public static final int NUMBER_OF_KERNEL_BUFFERS_DEFAULT = 32;
	public static final int NUMBER_OF_KERNEL_BUFFERS_MAX = 1024;
	
	public static final int NUMBER_OF_TRACE_BUFFERS_MIN = 4;
	public static final int NUMBER_OF_TRACE_BUFFERS_DEFAULT = 128;
	public static final int NUMBER_OF_TRACE_BUFFERS_MAX = 1024;
	
	public static final int NUMBER_OF_ITERATIONS_MIN = 1;
	public static final int NUMBER_OF_ITERATIONS_DEFAULT = 32;
	/**
	 * Integer.MAX_VALUE leaves the iteration count effectively unbounded above.
	 */
	public static final int NUMBER_OF_ITERATIONS_MAX = Integer.MAX_VALUE;
}
