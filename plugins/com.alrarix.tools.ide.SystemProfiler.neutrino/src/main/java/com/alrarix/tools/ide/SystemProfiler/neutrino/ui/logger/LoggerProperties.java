/*
 * Describes a logging session's settings as a set of named properties: which target to reach, how
 * long kernel logging runs, how many buffers to use, and where the log and info files go.
 * initialize registers each key with its starting value. Bounded numbers are wrapped in QInteger
 * or QDouble holders, and choice settings are stored as an int index into a label array.
 * loadDefaults writes the same starting values back onto the same fourteen keys. A static flag,
 * separate from the property set, records whether logging is active for every instance at once.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QDouble;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QInteger;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;

import java.util.Collections;
import java.util.List;

public class LoggerProperties extends SystemProfilerProperties {

	// Property keys.
    public static final String PROPERTIES_ID = "com.alrarix.tools.ide.SystemProfiler.ui.properties.logger";  //$NON-NLS-1$

    /**
     * Static, so a call to setLoggingActive on any instance changes what isLoggingActive returns
     * on every other instance; it starts false when the class loads.
     */
    static protected boolean loggingActive = false;
    
    public boolean isLoggingActive() {
        return loggingActive;
    }

    /**
     * The parameter shadows the field, so the assignment names the class to reach the shared
     * static flag.
     */
    public void setLoggingActive(boolean loggingActive) {
        LoggerProperties.loggingActive = loggingActive;
    }

    /**
     * These strings are the keys passed to addProperty and setPropertyData, so editing one changes
     * the name a value is stored and looked up under.
     */
    public static final String TARGET_NAME = "Target Name"; //$NON-NLS-1$

    public static final String TARGET_ALIAS = "Target Aias"; //$NON-NLS-1$

    public static final String TARGET_PORT = "Target Port"; //$NON-NLS-1$

    public static final String LOCAL_LOG_FILENAME = "Log file local name"; //$NON-NLS-1$

    public static final String LOCAL_INFO_FILENAME = "Info file local name"; //$NON-NLS-1$

    public static final String REMOTE_LOG_FILENAME = "Log file remote name"; //$NON-NLS-1$

    public static final String REMOTE_INFO_FILENAME = "Info file remote name"; //$NON-NLS-1$

    public static final String NUMBER_OF_KERNEL_BUFFERS = "Number of kernel buffers"; //$NON-NLS-1$

    public static final String NUMBER_OF_TRACE_BUFFERS = "Number of qconn buffers"; //$NON-NLS-1$

    public static final String NUMBER_OF_ITERATIONS = "Number of iterations"; //$NON-NLS-1$

    public static final String PERIOD_LENGTH = "Period length"; //$NON-NLS-1$

    public static final String LOGGING_TYPE = "Logging type"; //$NON-NLS-1$
    
    public static final String LOG_FILE_MODE = "Log file mode"; //$NON-NLS-1$
    
    public static final String INFO_FILE_MODE = "Info file mode"; //$NON-NLS-1$

    // Logging types.
    public static final String ITERATIONS = "Iterations"; //$NON-NLS-1$

    /**
     * Labels in this group double as the choices shown for LOGGING_TYPE; the seconds unit here is
     * the unit of the PERIOD_LENGTH bounds below.
     */
    public static final String PERIOD_OF_TIME = "Period of time (in seconds)"; //$NON-NLS-1$

    public static final String CONTINUOUS = "Manual/Programatic termination"; //$NON-NLS-1$    
    
    public static final String STREAM = "Stream"; //$NON-NLS-1$ 
    
    /**
     * Appears in both LOG_FILE_MODES (index 1) and INFO_FILE_MODES (index 2), so the same label
     * maps to a different index depending on which array it is found in.
     */
    public static final String SAVE_ON_TARGET_THEN_UPLOAD = "Save on target then upload"; //$NON-NLS-1$ 
    
    public static final String DO_NOT_GENERATE = "Do not generate"; //$NON-NLS-1$ 
    
    public static final String GENERATE_ONLY_ON_THE_TARGET = "Generate only on the target"; //$NON-NLS-1$ 
    
    /**
     * Array order fixes the indexes stored for LOGGING_TYPE: ITERATIONS is 0, PERIOD_OF_TIME 1,
     * CONTINUOUS 2, matching the LOGGING_TYPE_* constants; reordering the array needs those
     * constants changed too.
     */
    public static final String[] LOGGING_TYPES = new String[] {
        ITERATIONS, PERIOD_OF_TIME, CONTINUOUS 
    };

    // Constants that can be used for indexing into the array of logging types.
    public static final int LOGGING_TYPE_ITERATIONS = 0;

    public static final int LOGGING_TYPE_PERIOD_OF_TIME = 1;

    public static final int LOGGING_TYPE_CONTINUOUS = 2;
    
    // Log file modes.
    public static final String[] LOG_FILE_MODES = new String[] {
        STREAM,
        SAVE_ON_TARGET_THEN_UPLOAD
    };
    
    // Constants that can be used for indexing into the array of log file modes.
    public static final int LOG_FILE_MODE_STREAM = 0;
    
    /**
     * Both log file mode indexes must stay in step with LOG_FILE_MODES: STREAM at 0,
     * SAVE_ON_TARGET_THEN_UPLOAD at 1.
     */
    public static final int LOG_FILE_MODE_SAVE_THEN_UPLOAD = 1;    
    
    // Info file modes.
    
    public static final String[] INFO_FILE_MODES = new String[] {
        DO_NOT_GENERATE,
        GENERATE_ONLY_ON_THE_TARGET,
        SAVE_ON_TARGET_THEN_UPLOAD
    };
    
    // Constants that can be used for indexing into the array of info file modes.
    
    public static final int INFO_FILE_MODE_DONT_GENERATE = 0;
	
	public static final int INFO_FILE_MODE_ONLY_ON_TARGET = 1;

	/**
	 * Matches position 2 in INFO_FILE_MODES, unlike the log file mode of the same label, which
	 * sits at 1.
	 */
	public static final int INFO_FILE_MODE_SAVE_THEN_UPLOAD = 2;
    
    public static final String LOCAL_LOG_FILENAME_DEFAULT = "/logfile.kev"; //$NON-NLS-1$
    
    public static final String LOCAL_INFO_FILENAME_DEFAULT = "/infofile.txt"; //$NON-NLS-1$
    
    /**
     * initialize and loadDefaults use these remote defaults but set both local file names to the
     * empty string instead of the local defaults above.
     */
    public static final String REMOTE_LOG_FILENAME_DEFAULT = "/dev/shmem/logfile.kev"; //$NON-NLS-1$
    
    public static final String REMOTE_INFO_FILENAME_DEFAULT = "/dev/shmem/infofile.txt"; //$NON-NLS-1$    
    
    // Default and range values for properties.
    public static final int LOGGING_TYPE_DEFAULT = 1;    

    /**
     * Index 1 selects SAVE_ON_TARGET_THEN_UPLOAD in LOG_FILE_MODES, the same value initialize
     * passes as LOG_FILE_MODE_SAVE_THEN_UPLOAD.
     */
    public static final int LOG_FILE_MODE_DEFAULT = 1;
    
    /**
     * Index 1 selects GENERATE_ONLY_ON_THE_TARGET in INFO_FILE_MODES.
     */
    public static final int INFO_FILE_MODE_DEFAULT = 1;
    
	// Logging type: period.
    public static final double PERIOD_LENGTH_MIN = 0.1;

    /**
     * The period runs from 0.1 to 1000 seconds and starts at 3.0; all three go into one QDouble in
     * both initialize and loadDefaults.
     */
    public static final double PERIOD_LENGTH_DEFAULT = 3.0;

    public static final double PERIOD_LENGTH_MAX = 1000;

	// Number of Kernel Events Buffers.
    public static final int NUMBER_OF_KERNEL_BUFFERS_MIN = 4;

    /**
     * Kernel buffers may range from 4 to 1024 and start at 32; trace buffers share those bounds
     * but start at 128.
     */
    public static final int NUMBER_OF_KERNEL_BUFFERS_DEFAULT = 32;

    public static final int NUMBER_OF_KERNEL_BUFFERS_MAX = 1024;
    
    // Number of Trace Module Stream Buffers.    
    public static final int NUMBER_OF_TRACE_BUFFERS_MIN = 4;

    public static final int NUMBER_OF_TRACE_BUFFERS_DEFAULT = 128;

    public static final int NUMBER_OF_TRACE_BUFFERS_MAX = 1024;
    
	// Logging type: iterations.
    public static final int NUMBER_OF_ITERATIONS_MIN = 1;

    public static final int NUMBER_OF_ITERATIONS_DEFAULT = 32;

    /**
     * Integer.MAX_VALUE leaves the iteration count bounded only by the int range; initialize
     * passes Integer.MAX_VALUE directly, which is the same value.
     */
    public static final int NUMBER_OF_ITERATIONS_MAX = Integer.MAX_VALUE;    
    
    public static final String ENABLE_ADDRESS_TRANSLATION = "Enable Address Translation"; //$NON-NLS-1$
    
    public static final boolean ENABLE_ADDRESS_TRANSLATION_DEFAULT = false;
    
    public static final String BINARY_LOCATIONS = "Binary Locations"; //$NON-NLS-1$
    
    /**
     * Collections.EMPTY_LIST is one shared immutable list, so a caller that wants to add entries
     * must copy it first, since add throws UnsupportedOperationException.
     */
    public static final List BINARY_LOCATIONS_DEFAULT = Collections.EMPTY_LIST; 
    
    public static final String BINARY_MAPPINGS = "Binary Mappings";//$NON-NLS-1$
    
    public static final List BINARY_MAPPINGS_DEFAULT = Collections.EMPTY_LIST;
    
    /**
     * Registers the keys section by section; the four-argument form used for LOGGING_TYPE,
     * LOG_FILE_MODE and INFO_FILE_MODE stores an index together with the label array it points
     * into.
     */
    public void initialize() {
    	
        // Target section.
        addProperty(TARGET_NAME, "", true); //$NON-NLS-1$
        addProperty(TARGET_ALIAS, "", true); //$NON-NLS-1$
        // The port default 8000 is written here and again in loadDefaults, so a new default has to
        // be changed in both places.
        addProperty(TARGET_PORT, new Integer(8000), true); 
        
        // Kernel section.
        addProperty(LOGGING_TYPE, LOGGING_TYPE_PERIOD_OF_TIME, true, LOGGING_TYPES); 
        // QInteger takes the default first, then the minimum and maximum: here 32, 1 and
        // Integer.MAX_VALUE.
        addProperty(NUMBER_OF_ITERATIONS, new QInteger(
                NUMBER_OF_ITERATIONS_DEFAULT, NUMBER_OF_ITERATIONS_MIN,
                Integer.MAX_VALUE), true);        
        addProperty(PERIOD_LENGTH, new QDouble(PERIOD_LENGTH_DEFAULT,
                PERIOD_LENGTH_MIN, PERIOD_LENGTH_MAX), true);        
        addProperty(NUMBER_OF_KERNEL_BUFFERS, new QInteger(
                NUMBER_OF_KERNEL_BUFFERS_DEFAULT,
                NUMBER_OF_KERNEL_BUFFERS_MIN, NUMBER_OF_KERNEL_BUFFERS_MAX), true);
        
        // Trace section.
        addProperty(NUMBER_OF_TRACE_BUFFERS, new QInteger(
                NUMBER_OF_TRACE_BUFFERS_DEFAULT,
                NUMBER_OF_TRACE_BUFFERS_MIN, NUMBER_OF_TRACE_BUFFERS_MAX), true);
               
        // Log file section.
        addProperty(LOG_FILE_MODE, LOG_FILE_MODE_SAVE_THEN_UPLOAD, true,
                LOG_FILE_MODES);
        // The local file name starts empty while the remote one takes its /dev/shmem default; the
        // info file below follows the same pattern.
        addProperty(LOCAL_LOG_FILENAME, "", true);
        addProperty(REMOTE_LOG_FILENAME, REMOTE_LOG_FILENAME_DEFAULT, true);
        
        // Info file section.
        addProperty(INFO_FILE_MODE, INFO_FILE_MODE_DEFAULT, true, 
        		INFO_FILE_MODES);
        addProperty(LOCAL_INFO_FILENAME, "", true);
        addProperty(REMOTE_INFO_FILENAME, REMOTE_INFO_FILENAME_DEFAULT, true);
    }

    /**
     * Writes the same fourteen keys initialize registers, with matching values, building fresh
     * QInteger and QDouble holders instead of reusing the ones from initialize; a starting value
     * changed in one method needs the same change here.
     */
    public void loadDefaults() {
    	
        // Target section.
        setPropertyData(TARGET_NAME, ""); //$NON-NLS-1$
        setPropertyData(TARGET_ALIAS, "");//$NON-NLS-1$
        setPropertyData(TARGET_PORT, new Integer(8000));
        
        // Kernel section.        
        setPropertyData(LOGGING_TYPE, LOGGING_TYPE_PERIOD_OF_TIME);
        // Uses NUMBER_OF_ITERATIONS_MAX where initialize uses Integer.MAX_VALUE; both give the
        // same upper bound.
        setPropertyData(NUMBER_OF_ITERATIONS, new QInteger(NUMBER_OF_ITERATIONS_DEFAULT,
                NUMBER_OF_ITERATIONS_MIN, NUMBER_OF_ITERATIONS_MAX));        
        setPropertyData(PERIOD_LENGTH, new QDouble(PERIOD_LENGTH_DEFAULT,
                PERIOD_LENGTH_MIN, PERIOD_LENGTH_MAX));        
        setPropertyData(NUMBER_OF_KERNEL_BUFFERS, new QInteger(
                NUMBER_OF_KERNEL_BUFFERS_DEFAULT,
                NUMBER_OF_KERNEL_BUFFERS_MIN, NUMBER_OF_KERNEL_BUFFERS_MAX));
        
        // Trace section.   
        setPropertyData(NUMBER_OF_TRACE_BUFFERS, new QInteger(
                NUMBER_OF_TRACE_BUFFERS_DEFAULT,
                NUMBER_OF_TRACE_BUFFERS_MIN, NUMBER_OF_TRACE_BUFFERS_MAX));
        
        // Log file section.
        setPropertyData(LOG_FILE_MODE, LOG_FILE_MODE_DEFAULT);

        // LOG_FILE_MODE_DEFAULT above is 1, the same index initialize sets, so the reset keeps
        // SAVE_ON_TARGET_THEN_UPLOAD selected.
        setPropertyData(LOCAL_LOG_FILENAME, ""); //$NON-NLS-1$
        
        setPropertyData(REMOTE_LOG_FILENAME, REMOTE_LOG_FILENAME_DEFAULT);
        
        // Info file section.
        setPropertyData(INFO_FILE_MODE, INFO_FILE_MODE_DEFAULT);

        setPropertyData(LOCAL_INFO_FILENAME, ""); //$NON-NLS-1$
        
        // The remote info name resets to its /dev/shmem default, while the local name above goes
        // back to empty, as in initialize.
        setPropertyData(REMOTE_INFO_FILENAME, REMOTE_INFO_FILENAME_DEFAULT);
    }

}
