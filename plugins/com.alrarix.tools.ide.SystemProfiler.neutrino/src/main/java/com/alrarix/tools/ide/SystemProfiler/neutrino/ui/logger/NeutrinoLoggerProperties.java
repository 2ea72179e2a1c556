/*
 * Declares the logger settings for a tracing session: string keys, default values, numeric ranges,
 * and label arrays for the choice settings. Choice settings hold an int index into their label
 * array, and numeric settings are wrapped in QInteger or QDouble together with their minimum and
 * maximum. initialize registers ten properties after the parent's, and loadDefaults calls the
 * parent and then writes the same ten keys back to the same values. The two methods mirror each
 * other, so a property added to one needs a matching line in the other.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.logger.LoggerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QDouble;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;

import java.util.Collections;
import java.util.List;

public class NeutrinoLoggerProperties extends LoggerProperties {
    final public static String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.ui.properties.logger";

    /**
     * These strings are the keys passed to addProperty and setPropertyData, so a key's text must
     * match exactly wherever it is used.
     */
    public static final String TARGET_NAME = "Target Name";
    public static final String TARGET_ALIAS = "Target Aias";
    public static final String TARGET_PORT = "Target Port";

    public static final String LOCAL_LOG_FILENAME = "Log file local name";
    public static final String LOCAL_INFO_FILENAME = "Info file local name";

    public static final String REMOTE_LOG_FILENAME = "Log file remote name";
    public static final String REMOTE_INFO_FILENAME = "Info file remote name";

    public static final String NUMBER_OF_KERNEL_BUFFERS =  "Number of kernel buffers";
    public static final String NUMBER_OF_TRACE_BUFFERS = "Number of qconn buffers";

    public static final String NUMBER_OF_ITERATIONS = "Number of iterations";
    
    public static final String PERIOD_LENGTH = "Period length";
    
    public static final String LOGGING_TYPE = "Logging type";
    public static final String LOG_FILE_MODE = "Log file mode";
    public static final String INFO_FILE_MODE = "Info file mode";

    public static final String ITERATIONS = "Iterations";
    public static final String PERIOD_OF_TIME = "Period of time (in seconds)";
    public static final String CONTINUOUS = "Manual/Programatic termination";

    public static final String STREAM = "Stream";
    public static final String SAVE_ON_TARGET_THEN_UPLOAD = "Save on target then upload";
    
    public static final String DO_NOT_GENERATE = "Do not generate";
    public static final String GENERATE_ONLY_ON_THE_TARGET = "Generate only on the target";

    /**
     * The order of these labels matches the LOGGING_TYPE_* indexes 0 to 2, so LOGGING_TYPE_DEFAULT
     * = 1 selects "Period of time (in seconds)".
     */
    public static final String[] LOGGING_TYPES = new String[] {    	
        ITERATIONS, PERIOD_OF_TIME, CONTINUOUS 
   };

    public static final int LOGGING_TYPE_ITERATIONS = 0;
    public static final int LOGGING_TYPE_PERIOD_OF_TIME = 1;
    public static final int LOGGING_TYPE_CONTINUOUS = 2;

    /**
     * Index 0 is STREAM and index 1 is SAVE_ON_TARGET_THEN_UPLOAD, which matches
     * LOG_FILE_MODE_STREAM and LOG_FILE_MODE_SAVE_THEN_UPLOAD.
     */
    public static final String[] LOG_FILE_MODES = new String[] {    	
        STREAM, SAVE_ON_TARGET_THEN_UPLOAD
   };

    public static final int LOG_FILE_MODE_STREAM = 0;
    public static final int LOG_FILE_MODE_SAVE_THEN_UPLOAD = 1;

    /**
     * The same SAVE_ON_TARGET_THEN_UPLOAD label sits at index 2 here but at index 1 in
     * LOG_FILE_MODES, so a stored index must be read against its own array's constants.
     */
    public static final String[] INFO_FILE_MODES = new String[] {
        DO_NOT_GENERATE, GENERATE_ONLY_ON_THE_TARGET, SAVE_ON_TARGET_THEN_UPLOAD
    };
    public static final int INFO_FILE_MODE_DONT_GENERATE = 0;
    public static final int INFO_FILE_MODE_ONLY_ON_TARGET = 1;
    public static final int INFO_FILE_MODE_SAVE_THEN_UPLOAD = 2;

    public static final String LOCAL_LOG_FILENAME_DEFAULT = "/logfile.kev";
    public static final String LOCAL_INFO_FILENAME_DEFAULT = "/infofile.txt";

    public static final String REMOTE_LOG_FILENAME_DEFAULT = "/dev/shmem/logfile.kev";
    public static final String REMOTE_INFO_FILENAME_DEFAULT = "/dev/shmem/infofile.txt";

    /**
     * Each default is an index into its label array rather than a label, so reordering an array
     * changes what the default selects.
     */
    public static final int LOGGING_TYPE_DEFAULT = LOGGING_TYPE_PERIOD_OF_TIME;
    public static final int LOG_FILE_MODE_DEFAULT = LOG_FILE_MODE_SAVE_THEN_UPLOAD;    
    public static final int INFO_FILE_MODE_DEFAULT = INFO_FILE_MODE_ONLY_ON_TARGET;
    
    /**
     * The default of 3 lies within the 0.1 to 1000 range, and all three values are passed together
     * to QDouble for PERIOD_LENGTH.
     */
    public static final double PERIOD_LENGTH_MIN = 0.1;
    public static final double PERIOD_LENGTH_DEFAULT = 3;
    public static final double PERIOD_LENGTH_MAX = 1000;
    
    /**
     * Kernel buffers default to 32 within 4 to 1024, and trace buffers below default to 128 within
     * the same bounds.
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
     * Integer.MAX_VALUE leaves iterations bounded only by the int range.
     */
    public static final int NUMBER_OF_ITERATIONS_MAX = Integer.MAX_VALUE;


    public static final String ENABLE_ADDRESS_TRANSLATION = "Enable Address Translation";
    public static final boolean ENABLE_ADDRESS_TRANSLATION_DEFAULT = false;

    public static final String BINARY_LOCATIONS = "Binary Locations";
    /**
     * Collections.EMPTY_LIST is a shared immutable raw list, so a caller must copy it before
     * adding entries.
     */
    public static final List BINARY_LOCATIONS_DEFAULT = Collections.EMPTY_LIST;
    
    public static final String BINARY_MAPPINGS = "Binary Mappings";
	public static final List BINARY_MAPPINGS_DEFAULT = Collections.EMPTY_LIST;
	

    /**
     * The parent's properties are registered first, then the ten logger properties, each with the
     * same trailing true flag.
     */
    public void initialize() {
        super.initialize();
        // Choice properties take an int default plus the label array that the index refers to.
        addProperty( LOGGING_TYPE, LOGGING_TYPE_DEFAULT, true, LOGGING_TYPES);
        // Numeric properties store their default inside a QInteger or QDouble that also carries
        // the allowed bounds.
        addProperty( NUMBER_OF_ITERATIONS , new QInteger(
                NUMBER_OF_ITERATIONS_DEFAULT, NUMBER_OF_ITERATIONS_MIN, NUMBER_OF_ITERATIONS_MAX), true);
        addProperty( PERIOD_LENGTH, new QDouble(
                PERIOD_LENGTH_DEFAULT, PERIOD_LENGTH_MIN, PERIOD_LENGTH_MAX), true);
        addProperty( NUMBER_OF_KERNEL_BUFFERS, new QInteger(
                NUMBER_OF_KERNEL_BUFFERS_DEFAULT, NUMBER_OF_KERNEL_BUFFERS_MIN, NUMBER_OF_KERNEL_BUFFERS_MAX), true);
        addProperty( NUMBER_OF_TRACE_BUFFERS, new QInteger(
                NUMBER_OF_TRACE_BUFFERS_DEFAULT, NUMBER_OF_TRACE_BUFFERS_MIN, NUMBER_OF_TRACE_BUFFERS_MAX), true);
        addProperty( LOG_FILE_MODE, LOG_FILE_MODE_DEFAULT, true, LOG_FILE_MODES);
        addProperty( INFO_FILE_MODE , INFO_FILE_MODE_DEFAULT, true, INFO_FILE_MODES);
        // The local info filename starts as an empty string, and loadDefaults resets it to that
        // same empty value.
        addProperty( LOCAL_INFO_FILENAME, "", true);
        addProperty( REMOTE_INFO_FILENAME, REMOTE_INFO_FILENAME_DEFAULT, true);
        addProperty( REMOTE_LOG_FILENAME, REMOTE_LOG_FILENAME_DEFAULT, true);
    }
    
    /**
     * The parent's defaults are restored first. Each numeric property then gets a newly built
     * QInteger or QDouble with the same default and bounds used in initialize.
     */
    public void loadDefaults() {
        super.loadDefaults();
        setPropertyData( LOGGING_TYPE, LOGGING_TYPE_DEFAULT);
        setPropertyData( NUMBER_OF_ITERATIONS , new QInteger(
                NUMBER_OF_ITERATIONS_DEFAULT, NUMBER_OF_ITERATIONS_MIN, NUMBER_OF_ITERATIONS_MAX));
        setPropertyData( PERIOD_LENGTH, new QDouble(
                PERIOD_LENGTH_DEFAULT, PERIOD_LENGTH_MIN, PERIOD_LENGTH_MAX));
        setPropertyData( NUMBER_OF_KERNEL_BUFFERS, new QInteger(
                NUMBER_OF_KERNEL_BUFFERS_DEFAULT, NUMBER_OF_KERNEL_BUFFERS_MIN, NUMBER_OF_KERNEL_BUFFERS_MAX));
        setPropertyData( NUMBER_OF_TRACE_BUFFERS, new QInteger(
                NUMBER_OF_TRACE_BUFFERS_DEFAULT, NUMBER_OF_TRACE_BUFFERS_MIN, NUMBER_OF_TRACE_BUFFERS_MAX));
        // The mode properties are reset to indexes, so LOG_FILE_MODE returns to 1 and
        // INFO_FILE_MODE returns to 1 ("Generate only on the target").
        setPropertyData( LOG_FILE_MODE, LOG_FILE_MODE_DEFAULT);
        setPropertyData( INFO_FILE_MODE , INFO_FILE_MODE_DEFAULT);
        setPropertyData( LOCAL_INFO_FILENAME, "");
        setPropertyData( REMOTE_INFO_FILENAME, REMOTE_INFO_FILENAME_DEFAULT);
        // The remote filename defaults are absolute paths, and they are restored verbatim.
        setPropertyData( REMOTE_LOG_FILENAME, REMOTE_LOG_FILENAME_DEFAULT);
    }
}
