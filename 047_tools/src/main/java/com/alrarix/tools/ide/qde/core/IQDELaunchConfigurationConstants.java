package com.alrarix.tools.ide.qde.core;

/**
 * Interface which defines attributes and values used with the QDE
 * launch configuration delegate.
 * 
 *
 */
public interface IQDELaunchConfigurationConstants {



	/**
	 * Launch configuration identifier for QDE Applications
	 */
	public final static String ID_LAUNCH_QNX_APP = "com.alrarix.tools.ide.qde.ui.QDELaunch"; //$NON-NLS-1$
	
	
	//Name of the target attribute we want to save to the config
	/**
	 * Attribute name of the target (varient)
	 */
	public final static String ATTR_TARGET_NAME = QdeCorePlugin.getUniqueIdentifier() + ".TARGET_ATTR"; //$NON-NLS-1$
	
	
	/**
	 * Attribute name of target pid
	 */
	public final static String ATTR_TARGET_PID = QdeCorePlugin.getUniqueIdentifier() + ".TARGET_PID_ATTR"; //$NON-NLS-1$
	
	
	/**
	 * Attribute name for filter process
	 */
	public final static String ATTR_TARGET_FILTER = QdeCorePlugin.getUniqueIdentifier() + ".TARGET_FILTER_ATTR"; //$NON-NLS-1$
	
	/**
	 * Attribute name for dont use pty
	 */
	public final static String ATTR_TARGET_USE_PTY = QdeCorePlugin.getUniqueIdentifier() + ".TARGET_DONTUSE_PTY"; //$NON-NLS-1$
	
	/**
	 * Attribute value of pty not use
	 */
	public final static String ATTR_TARGET_USE_PTY_NO =  "dontusethepty"; //$NON-NLS-1$

	/**
	 * Attribute value of pty choose
	 */
	public final static String ATTR_TARGET_USE_PTY_CHOOSE = "pickaptyforme"; //$NON-NLS-1$
	
	/**
	 * the default
	 */
	public String ATTR_TARGET_USE_PTY_DEFAULT = ATTR_TARGET_USE_PTY_CHOOSE;
	

	/**
	 * Attribute name for active tools
	 */
	public static final String ATTR_ACTIVE_TOOLS = QdeCorePlugin.getUniqueIdentifier() + ".ACTIVE_TOOLS"; //$NON-NLS-1$

	/**
	 * Attribut delegates for tools (used in runtime launches)
	 */
	public static final String ATTR_ACTIVE_TOOL_DELEGATES = QdeCorePlugin.getUniqueIdentifier() + ".ACTIVE_TOOL_DELEGATES"; //$NON-NLS-1$
	
	
	/**
	 * Serial port enabled flag
	 */
	public static final String ATTR_SERIAL_PORT_ENABLED = QdeCorePlugin.getUniqueIdentifier() + ".SERIAL_PORT_ENABLED"; //$NON-NLS-1$

	/**
	 * Serial port name
	 */
	public static final String ATTR_SERIAL_PORT = QdeCorePlugin.getUniqueIdentifier() + ".SERIAL_PORT_NAME"; //$NON-NLS-1$

	/**
	 * Serial port baud
	 */	
	public static final String ATTR_SERIAL_PORT_BAUD = QdeCorePlugin.getUniqueIdentifier() + ".SERIAL_PORT_RATE"; //$NON-NLS-1$

	/**
	 * Init gdb command
	 */
	public static final String ATTR_GDB_INIT = QdeCorePlugin.getUniqueIdentifier() + ".GDB_INIT"; //$NON-NLS-1$

	/**
	 * Controls automatic shared library loading
	 */
	public static final String ATTR_AUTO_SOLIB = QdeCorePlugin.getUniqueIdentifier() + ".AUTO_SOLIB"; //$NON-NLS-1$

	/**
	 * Do perform target upload before launch
	 */
	public static final String ATTR_DO_UPLOAD	= QdeCorePlugin.getUniqueIdentifier() + ".DO_UPLOAD";	//$NON-NLS-1$
	
	/**
	 * Indicates developers should strip debug info prior to uploading to the target
	 */
	public static final String ATTR_STRIP_BEFORE_UPLOAD = QdeCorePlugin.getUniqueIdentifier() + ".STRIP_BEFORE_UPLOAD"; //$NON-NLS-1$

	/**
	 * Indicates that we are uploading to a unique directory -- 
	 * (if the upload directory is TARG then it will look something like
	 * TARG/my_user_name/proj_name/solaris/x86/<remote_exec_name> 
	 */
	public static final String ATTR_USE_UNIQ_NAME = QdeCorePlugin.getUniqueIdentifier() + ".USE_UNIQ_NAME"; //$NON-NLS-1$
	
	
	/**
	 * The folder in which to upload (if anything) 
	 * -- possibly TARG/dir (in the unique case)
	 */
	public static final String ATTR_DIR_UPLOAD  = QdeCorePlugin.getUniqueIdentifier() + ".DIR_UPLOAD";		 //$NON-NLS-1$
	
	/**
	 * The name of the remotely uploaded executable
	 */
	public static final String ATTR_REMOTE_EXEC_NAME  = QdeCorePlugin.getUniqueIdentifier() + ".REMOTE_EXEC_NAME"; //$NON-NLS-1$

	/**
	 * Indicates that we should not upload all files and we must iterate over the files to upload
	 */
	public static final String ATTR_DO_NOT_UPLOAD_LIBS  = QdeCorePlugin.getUniqueIdentifier() + ".DO_NOT_UPLOAD_LIBS";	 //$NON-NLS-1$

	/**
	 * Indicates number of libs to upload, only valid in ATTR_DO_NOT_UPLOAD_LIBS is true
	 */	
	public static final String ATTR_NUM_UPLOAD_LIBS  = QdeCorePlugin.getUniqueIdentifier() + ".NUM_UPLOAD_LIBS"; //$NON-NLS-1$
	
	/**
	 * Template for attributes that refer to the file to upload, only valid if ATTR_DO_NOT_UPLOAD_LIBS is true
	 */	
	public static final String ATTR_LIB_TO_UPLOAD  = QdeCorePlugin.getUniqueIdentifier() + ".LIB_TO_UPLOAD"; //$NON-NLS-1$

	/**
	 * Template for attributes that refer to files with sticky flags for stripping
	 */	
	public static final String ATTR_LIB_TO_STRIP  = QdeCorePlugin.getUniqueIdentifier() + ".LIB_TO_STRIP"; //$NON-NLS-1$
	
	/**
	 * TEmplate for the local name that will then be uploaded to the target in question, Only valid if ATTR_DO_NOT_UPLOAD_LIBS is true
	 */	
	public static final String ATTR_LIB_LOCAL_NAME  = QdeCorePlugin.getUniqueIdentifier() + ".LIB_LOCAL_NAME"; //$NON-NLS-1$
	
	/**
	* Template for the the remote to upload the file to on the target ite, only valid if ATTR_DO_NOT_UPLOAD_LIBS is true
	*/
	public static final String ATTR_LIB_REMOTE_PATH  = QdeCorePlugin.getUniqueIdentifier() + ".LIB_REMOTE_PATH"; //$NON-NLS-1$

	
	/**
	 * Target to use prior to gutting/cleaning a project (might be clean, might be toolClean etc).
	 * The variable part of this is the index.
	 */
	public static final String ATTR_CLEAN_TARGET = QdeCorePlugin.getUniqueIdentifier() + ".CLEAN_TARGET"; //$NON-NLS-1$

	/**
	 * Launch configuration identifier for QDE Target Applications
	 */
	public final static String ID_LAUNCH_TARGET_APP = "com.alrarix.tools.ide.qde.targetAppLaunch"; //$NON-NLS-1$

	/**
	 * For launching a process on the target with a creation of a console
	 */
	public final static String ATTR_TARGET_APP_CREATE_CONSOLE = QdeCorePlugin.getUniqueIdentifier() + ".TARGET_APP_CREATE_CONSOLE"; //$NON-NLS-1$

	/**
	 * Indicates how many environment vars where saved
	 */
	public static final String ATTR_NUM_ENV_VARS = QdeCorePlugin.getUniqueIdentifier() + ".NUM_ENV_VARS"; //$NON-NLS-1$

	/**
	 * Template used for extracting an environment variable's name
	 */
	public static final String ATTR_ENV_NAME = QdeCorePlugin.getUniqueIdentifier() + ".ENV_NAME"; //$NON-NLS-1$

	/**
	 * Template used for extracting an environment variable's value 
	 */
	public static final String ATTR_ENV_VALUE = QdeCorePlugin.getUniqueIdentifier() + ".ENV_VALUE"; //$NON-NLS-1$

	/**
	 * Attribute that indicates if auto .sos should be loaded or not
	 */
	public static final String ATTR_SOLIBS = QdeCorePlugin.getUniqueIdentifier() + ".ENV_SOLIBS"; //$NON-NLS-1$

	/**
	 * The run perspective which should be engaged when this is launched.
	 */
	public static final String ATTR_TARGET_RUN_PERSPECTIVE = QdeCorePlugin.getUniqueIdentifier() + ".TARGET_RUN_PERSPECTIVE"; //$NON-NLS-1$

	/**
	 * The debug perspective which should be engaged when this is launched.
	 */
	public static final String ATTR_TARGET_DEBUG_PERSPECTIVE = QdeCorePlugin.getUniqueIdentifier() + ".TARGET_DEBUG_PERSPECTIVE"; //$NON-NLS-1$


	/**
	 * Error codes
	 */
	public static int ERR_START = 500;
	/**
	 * Codes are offsets from ERR_START, so this one is 500 + 2 = 502, and the last,
	 * ERR_HOST_FILE_NOT_FOUND, is 500 + 13 = 513. Each code must stay distinct. Interface fields
	 * are implicitly final even without the keyword, and these initializers are constant
	 * expressions. The values are therefore inlined into callers at compile time, and changing
	 * ERR_START or an offset needs every user to be recompiled.
	 */
	public static int ERR_TARGET_NOT_REACHABLE = ERR_START + 2;
	public static int ERR_FILE_NOT_TRANSFERRED = ERR_START + 3;
	public static int ERR_FILE_NOT_LAUNCHED = ERR_START + 4;
	public static int ERR_PROCESS_NOT_RELEASED = ERR_START + 5;
	public static int ERR_REMOTE_FILE_NOT_FOUND = ERR_START + 6;
	public static int ERR_CANNOT_COPY_FILE = ERR_START + 7;
	/**
	 * 500 + 8 = 508.
	 */
	public static int ERR_WRONG_WORKING_DIRECTORY = ERR_START + 8;
	public static int ERR_SETTING_PTY = ERR_START + 9;
	public static int ERR_SETTING_ARGUMENTS = ERR_START + 10;
	public static int ERR_SETTING_ENVIRONMENT = ERR_START + 11;
	public static int ERR_INVALID_CONFIGURATION = ERR_START + 12;
	/**
	 * Highest code in this block. A new code should take the next free offset, 14, which gives
	 * 514.
	 */
	public static int ERR_HOST_FILE_NOT_FOUND = ERR_START + 13;
}
