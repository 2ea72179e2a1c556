/*
 * Defines the shared keys for reading and writing launch configuration attributes, plus a few
 * fixed identifiers, option values and numeric error codes. Most attribute keys are built when the
 * interface is initialized, by appending a dotted suffix to QdeCorePlugin.getUniqueIdentifier(),
 * so every such key shares that identifier as a prefix. The literal strings, booleans and ints are
 * compile-time constants instead. Code that stores an attribute and code that reads it back must
 * use the same constant, because the key strings are the only link between them.
 */
package com.alrarix.tools.ide.qde.core;

/**
 * Interface fields are implicitly public, static and final, so any class that implements this
 * interface can use these names unqualified.
 */
public interface IQDELaunchConfigurationConstants {
	
	/**
	 * A literal string, so the compiler copies it into each class that reads it; changing it means
	 * recompiling those classes, unlike the keys built from getUniqueIdentifier().
	 */
	public static final String ID_LAUNCH_QNX_APP = "com.alrarix.tools.ide.qde.ui.QDELaunch";

	
	///////////////////////////////////////
	// C/C++ Process Launch
	///////////////////////////////////////
	
	//local path name of executable
	public static final String ATTR_TARGET_NAME = QdeCorePlugin.getUniqueIdentifier()+".TARGET_ATTR";
	//remote path name of process attached to be
	public static final String ATTR_TARGET_PID = QdeCorePlugin.getUniqueIdentifier()+".TARGET_PID_ATTR";	
	//file system filter selected
	public static final String ATTR_TARGET_FILTER = QdeCorePlugin.getUniqueIdentifier()+".TARGET_FILTER_ATTR";
	//use PTY for C/C++ process
	public static final String ATTR_TARGET_USE_PTY = QdeCorePlugin.getUniqueIdentifier()+".TARGET_DONTUSE_PTY";
	/**
	 * This value and the next one are plain literals with no plugin-identifier prefix, so they
	 * stay the same whatever getUniqueIdentifier() returns.
	 */
	public static final String ATTR_TARGET_USE_PTY_NO = "dontusethepty";
	public static final String ATTR_TARGET_USE_PTY_CHOOSE = "pickaptyforme";
	/**
	 * Refers to the same interned literal as ATTR_TARGET_USE_PTY_CHOOSE, so comparing the default
	 * with that constant gives true with equals and also with ==.
	 */
	public static final String ATTR_TARGET_USE_PTY_DEFAULT = ATTR_TARGET_USE_PTY_CHOOSE;

	///////////////////////////////////////
	// Tool Invocation on Process Launch
	///////////////////////////////////////
	
	//access tool option values
	public static final String ATTR_ACTIVE_TOOLS = QdeCorePlugin.getUniqueIdentifier()+".ACTIVE_TOOLS";
	//access tool delegates
	public static final String ATTR_ACTIVE_TOOL_DELEGATES = QdeCorePlugin.getUniqueIdentifier()+".ACTIVE_TOOL_DELEGATES";
		
	///////////////////////////////////////
	// Serial Port Parameters
	///////////////////////////////////////

	public static final String ATTR_SERIAL_PORT_ENABLED = QdeCorePlugin.getUniqueIdentifier()+".SERIAL_PORT_ENABLED";
	
	/**
	 * The key takes the form identifier + ".SERIAL_PORT_NAME"; if getUniqueIdentifier() returned
	 * "p", the key would be "p.SERIAL_PORT_NAME".
	 */
	public static final String ATTR_SERIAL_PORT = QdeCorePlugin.getUniqueIdentifier()+".SERIAL_PORT_NAME";
	
	/**
	 * The stored key ends in ".SERIAL_PORT_RATE", not in the field's name, so match saved
	 * attributes by this suffix.
	 */
	public static final String ATTR_SERIAL_PORT_BAUD = QdeCorePlugin.getUniqueIdentifier()+".SERIAL_PORT_RATE";
	
	///////////////////////////////////////
	// Symbol Loading Parameters
	///////////////////////////////////////
	
	public static final String ATTR_AUTO_SOLIB = QdeCorePlugin.getUniqueIdentifier()+".AUTO_SOLIB";

	/**
	 * The stored key ends in ".LD_BIND_NOW", which differs from the field name; stored attributes
	 * must be matched by that suffix.
	 */
	public static final String ATTR_LOAD_SYMS_ON_STARTUP = QdeCorePlugin.getUniqueIdentifier()+".LD_BIND_NOW";
	/**
	 * A compile-time constant, so its value is inlined into each class that reads it.
	 */
	public static final boolean DEFAULT_LOAD_SYMS_ON_STARTUP = true;
	
	///////////////////////////////////////
	// Executable Upload Parameters
	///////////////////////////////////////
	
	public static final String ATTR_DO_UPLOAD = QdeCorePlugin.getUniqueIdentifier()+".DO_UPLOAD";
	/**
	 * Each upload key has its own suffix; two constants with the same suffix would read and write
	 * one shared attribute.
	 */
	public static final String ATTR_STRIP_BEFORE_UPLOAD = QdeCorePlugin.getUniqueIdentifier()+".STRIP_BEFORE_UPLOAD";
	public static final String ATTR_USE_UNIQ_NAME = QdeCorePlugin.getUniqueIdentifier()+".USE_UNIQ_NAME";
	public static final String ATTR_DIR_UPLOAD = QdeCorePlugin.getUniqueIdentifier()+".DIR_UPLOAD";
	public static final String ATTR_REMOTE_EXEC_NAME = QdeCorePlugin.getUniqueIdentifier()+".REMOTE_EXEC_NAME";
	
	///////////////////////////////////////
	// Support Library Upload Parameters
	///////////////////////////////////////
	
	public static final String ATTR_DO_NOT_UPLOAD_LIBS = QdeCorePlugin.getUniqueIdentifier()+".DO_NOT_UPLOAD_LIBS";
	/**
	 * These library keys differ only in their suffixes, so keeping each suffix unique keeps the
	 * attributes apart.
	 */
	public static final String ATTR_NUM_UPLOAD_LIBS = QdeCorePlugin.getUniqueIdentifier()+".NUM_UPLOAD_LIBS";
	public static final String ATTR_LIB_TO_UPLOAD = QdeCorePlugin.getUniqueIdentifier()+".LIB_TO_UPLOAD";
	public static final String ATTR_LIB_TO_STRIP = QdeCorePlugin.getUniqueIdentifier()+".LIB_TO_STRIP";
	public static final String ATTR_LIB_LOCAL_NAME = QdeCorePlugin.getUniqueIdentifier()+".LIB_LOCAL_NAME";
	public static final String ATTR_LIB_REMOTE_PATH = QdeCorePlugin.getUniqueIdentifier()+".LIB_REMOTE_PATH";
	
	///////////////////////////////////////
	// Clean Target System Paramters
	///////////////////////////////////////
	
	public static final String ATTR_CLEAN_TARGET = QdeCorePlugin.getUniqueIdentifier()+".CLEAN_TARGET";
	
	
	///////////////////////////////////////
	// QNX Application Launching
	///////////////////////////////////////

	
	public static final String ID_LAUNCH_TARGET_APP = "com.alrarix.tools.ide.qde.targetAppLaunch";
	
	//create a console for the target application
	public static final String ATTR_TARGET_APP_CREATE_CONSOLE = QdeCorePlugin.getUniqueIdentifier()+".TARGET_APP_CREATE_CONSOLE";
	

	///////////////////////////////////////
	// Environment Variables
	///////////////////////////////////////

	public static final String ATTR_NUM_ENV_VARS = QdeCorePlugin.getUniqueIdentifier()+".NUM_ENV_VARS";
	/**
	 * Name and value keys differ only in their last segment, ".ENV_NAME" versus ".ENV_VALUE".
	 */
	public static final String ATTR_ENV_NAME = QdeCorePlugin.getUniqueIdentifier()+".ENV_NAME";
	public static final String ATTR_ENV_VALUE = QdeCorePlugin.getUniqueIdentifier()+".ENV_VALUE";
	
	
	///////////////////////////////////////
	// Post Launch Configuration
	///////////////////////////////////////

	/**
	 * Attribute key for automatically launch in the run perspective
	 */
	public static final String ATTR_TARGET_RUN_PERSPECTIVE = QdeCorePlugin.getUniqueIdentifier()+".TARGET_RUN_PERSPECTIVE";
	/**
	 * Attribute key for automatically launch in the debug perspective
	 */	
	public static final String ATTR_TARGET_DEBUG_PERSPECTIVE = QdeCorePlugin.getUniqueIdentifier()+".TARGET_DEBUG_PERSPECTIVE";
	
	/**
	 * Attribute keys for target process attach options
	 */
	public static final String ATTR_TARGET_PRIO = QdeCorePlugin.getUniqueIdentifier()+".TARGET_PRIO";
	/**
	 * Built with the same identifier prefix as ATTR_TARGET_PRIO; the Javadoc above covers both
	 * keys.
	 */
	public static final String ATTR_TARGET_SCHED = QdeCorePlugin.getUniqueIdentifier()+".TARGET_SCHED";

    /**
     * Split across lines, but it is the same concatenation as the other keys, giving identifier +
     * ".SOLIB_PATH".
     */
    public static final String ATTR_TOOLS_SOLIB_PATH = QdeCorePlugin
            .getUniqueIdentifier()
            + ".SOLIB_PATH";

    /**
     * This key starts with the full text of ATTR_TOOLS_SOLIB_PATH, so a prefix (startsWith) match
     * on that key would also catch this one.
     */
    public static final String ATTR_TOOLS_SOLIB_PATH_SAVE = QdeCorePlugin
            .getUniqueIdentifier()
            + ".SOLIB_PATH_SAVE";


	
	///////////////////////////////////////
	// Run Time Error IDs
	///////////////////////////////////////
	

	public static final int ERR_START = 500;
	
	/**
	 * The error codes run from 502 to 513, one distinct value each; ERR_START is 500, and no
	 * constant here uses 501.
	 */
	public static final int ERR_TARGET_NOT_REACHABLE = 502;
	public static final int ERR_FILE_NOT_TRANSFERRED = 503;
	public static final int ERR_FILE_NOT_LAUNCHED = 504;
	public static final int ERR_PROCESS_NOT_RELEASED = 505;
	public static final int ERR_REMOTE_FILE_NOT_FOUND = 506;
	public static final int ERR_CANNOT_COPY_FILE = 507;
	public static final int ERR_WRONG_WORKING_DIRECTORY = 508;
	public static final int ERR_SETTING_PTY = 509;
	public static final int ERR_SETTING_ARGUMENTS = 510;
	public static final int ERR_SETTING_ENVIRONMENT = 511;
	public static final int ERR_INVALID_CONFIGURATION = 512;
	/**
	 * The highest code, 13 above ERR_START.
	 */
	public static final int ERR_HOST_FILE_NOT_FOUND = 513;

}
