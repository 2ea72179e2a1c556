package com.alrarix.tools.ide.dbgmalloc.core.service;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The user options of an analysis collection session, such as error
 * detection, tracing and leak detection settings, the memory library and
 * the output files.
 * <p>
 * Options are associated with a launch configuration and can be edited
 * through a working copy (see {@link IAnalysisCollectionOptionsWorkingCopy}).
 * 
 */
public interface IAnalysisCollectionOptions {
	/**
	 * Error action constant for {@link #getErrorAction()}: log the error and
	 * continue.
	 */
	int LOG_AND_CONTINUE = 0;

	/**
	 * Error action constant for {@link #getErrorAction()}: terminate the
	 * process.
	 */
	int TERMINATE_PROCESS = 1;

	/**
	 * Error action constant for {@link #getErrorAction()}: start the debugger.
	 */
	int START_DEBUGGER = 2;

	/**
	 * Default error action, currently set to {@link #LOG_AND_CONTINUE}.
	 */
	int DEFAULT_ERROR_ACTION = LOG_AND_CONTINUE;

	/**
	 * Default error backtrace depth.
	 */
	int DEFAULT_ERROR_BTDEPTH = 5;

	/**
	 * Default allocation backtrace depth.
	 */
	int DEFAULT_ALLOC_BTDEPTH = 5;

	/**
	 * Default tracing mode.
	 */
	boolean DEFAULT_TRACING_ENABLED = true;

	/**
	 * Default error detection mode.
	 */
	boolean DEFAULT_ERROR_DETECTION_ENABLED = true;

	/**
	 * Default leak detection mode.
	 */
	boolean DEFAULT_LEAK_DETECTION_ENABLED = true;

	/**
	 * Default automatic leak check mode.
	 */
	boolean DEFAULT_AUTO_LEAK_CHECK_ENABLED = false;

	/**
	 * Default automatic leak check interval.
	 */
	int DEFAULT_AUTO_LEAK_CHECK_INTERVAL = 60;

	/**
	 * Default string parameter verification mode.
	 */
	boolean DEFAULT_VERIFY_STRMEM_ENABLED = true;

	/**
	 * Default bounds checking mode.
	 */
	boolean DEFAULT_BOUNDS_CHECKING_ENABLED = true;

	/**
	 * Default heap checking mode.
	 */
	boolean DEFAULT_HEAP_CHECKING_ENABLED = false;

	/**
	 * Default leak dump mode.
	 */
	boolean DEFAULT_DUMP_LEAKS_ON_EXIT_ENABLED = true;

	/**
	 * Default debug output mode.
	 */
	boolean DEFAULT_DEBUG_OUTPUT_ENABLED = false;

	/**
	 * Default control thread mode.
	 */
	boolean DEFAULT_CONTROL_THREAD_ENABLED = true;

	/**
	 * Default malloc library.
	 */
	String DEFAULT_MALLOC_LIB = "libmalloc_g.so"; //$NON-NLS-1$

	/**
	 * Default error file.
	 */
	String DEFAULT_ERROR_FILE = "/dev/dbgmem"; //$NON-NLS-1$

	/**
	 * Default trace file.
	 */
	String DEFAULT_TRACE_FILE = "/dev/dbgmem"; //$NON-NLS-1$

	/**
	 * Default leaks file.
	 */
	String DEFAULT_LEAKS_FILE = "/dev/dbgmem"; //$NON-NLS-1$

	/**
	 * Default polling interval.
	 */
	int DEFAULT_POLLING_INTERVAL = 1000;

	/**
	 * Gets the launch configuration associated with these options.
	 * 
	 * @return the launch configuration
	 */
	public ILaunchConfiguration getLaunchConfiguration();

	/**
	 * Gets the project associated with these options.
	 * 
	 * @return the project
	 */
	public IProject getProject();

	/**
	 * Gets the path of the program associated with these options.
	 * 
	 * @return the program path
	 */
	public IPath getProgramPath();

	/**
	 * Returns whether error detection is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isErrorDetectionEnabled();
	
	/**
	 * Returns whether verification of string parameters is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isVerifyStrParamEnabled();

	/**
	 * Returns whether heap checking is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isHeapCheckingEnabled();

	/**
	 * Returns whether bounds checking is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isBoundsCheckingEnabled();

	/**
	 * Returns the action to perform on error.
	 * 
	 * @return one of {@link #LOG_AND_CONTINUE}, {@link #TERMINATE_PROCESS}
	 *         or {@link #START_DEBUGGER}
	 */
	public int getErrorAction();

	/**
	 * Returns the backtrace depth for errors.
	 * 
	 * @return the error backtrace depth
	 */
	public int getErrorBacktraceDepth();

	/**
	 * Returns whether allocation tracing is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isTracingEnabled();

	/**
	 * Returns whether leak detection is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isLeakDetectionEnabled();

	/**
	 * Returns whether automatic leak checking is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isAutoLeakCheckEnabled();

	/**
	 * Returns the interval between automatic leak checks.
	 * 
	 * @return the automatic leak check interval
	 */
	public int getAutoLeakCheckInterval();

	/**
	 * Returns whether leaks are dumped on program exit.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isDumpLeaksOnExitEnabled();

	/**
	 * Returns the backtrace depth for allocations.
	 * 
	 * @return the allocation backtrace depth
	 */
	public int getAllocationBacktraceDepth();

	/**
	 * Returns the memory library to use.
	 * 
	 * @return the library name
	 */
	public String getMemoryLibrary();

	/**
	 * Returns the error output file.
	 * 
	 * @return the error file path
	 */
	public String getErrorFile();

	/**
	 * Returns the trace output file.
	 * 
	 * @return the trace file path
	 */
	public String getTraceFile();

	/**
	 * Returns the leaks output file.
	 * 
	 * @return the leaks file path
	 */
	public String getLeaksFile();

	/**
	 * Returns whether the control thread is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isControlThreadEnabled();

	/**
	 * Returns whether debug output is enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> otherwise
	 */
	public boolean isDebugOutputEnabled();

	/**
	 * Returns the polling interval.
	 * 
	 * @return the polling interval
	 */
	public int getPollingInterval();

	/**
	 * Returns whether this object is a working copy.
	 * 
	 * @return true this is a working copy
	 */
	public boolean isWorkingCopy();

	/**
	 * Returns a working copy for this collection options instance.
	 * The working copy can be modified and then saved back into
	 * this options object.
	 * 
	 * @return a working copy of these options
	 */
	public IAnalysisCollectionOptionsWorkingCopy getWorkingCopy();
}
