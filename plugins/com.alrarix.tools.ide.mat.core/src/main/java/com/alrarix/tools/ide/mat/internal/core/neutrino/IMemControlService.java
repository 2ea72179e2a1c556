package com.alrarix.tools.ide.mat.internal.core.neutrino;

import java.io.IOException;

/**
 * Commands for the memory-analysis library in the target. All setters except setTraceFileOnly,
 * along with enableDebugOutput and both dump methods, can throw IOException; isReady, dispose and
 * setTraceFileOnly cannot. Depth and size arguments are plain ints with no range enforced here.
 */
public interface IMemControlService {
	/**
	 * This is set to true when the handler is ready to process
	 * requests.
	 */
	boolean isReady();

	/**
	 * This method turns on the debugging output.
	 */
	void enableDebugOutput(boolean enable) throws IOException;
	
	/**
	 * Set the trace file. This method sets pathname 
	 * of the trace file.
	 */
	void setTraceFile(String pathname) throws IOException;
	
	/**
	 * The ability to set the error backtrace depth. This enables control
	 * over the level of error tracing. The backtrace depth is the number of
	 * caller's stack frames that the library stores
	 * into the trace file when the function triggers the event. 
	 */
	void setErrorBacktraceDepth(int depth) throws IOException;
	
	/**
	 * The ability to set the allocation backtrace depth. This enables control
	 * over the level of error tracing. The backtrace depth is the number of
	 * caller's stack frames that the library stores
	 * into the trace file when the function allocates memory.
	 */
	void setAllocationBacktraceDepth(int depth) throws IOException;
	
	/**
	 * This method sets the action to perform when an
	 * error is detected.
	 */
	void setErrorAction(int flags) throws IOException;

	/**
	 * The maximum size when using alloc/realloc and calloc.
	 */
	void setMaxAllocationTracingSize(int size) throws IOException;

	/**
	 * The minimum size when using alloc/realloc and calloc.
	 */
	void setMinAllocationTracingSize(int size) throws IOException;

	/**
	 * enable buffer overflow and underflow detection.
	 * NOTE: This turns off ALL mmap/realloc carving. Use with discretion.
	 */
	void enableBoundsChecking(boolean flag) throws IOException;

	/**
	 * This method provides internal heap consistency checking.
	 * NOTE: This turns off ALL mmap/realloc carving. Use with discretion
	 */
	void enableHeapChecking(boolean flag) throws IOException;

	/**
	 * This method validating the heap on every call to string functions.
	 * NOTE: This turns off ALL mmap/realloc carving. Use with discretion.
	 */
	void enableVerifyStr(boolean flag) throws IOException;
	
	/**
	 * This method allows the library to validate all memory blocks
	 * on every memory allocation. This only detects buffer overflows
	 * and underflows when using mmap/realloc memory carving.
	 */
	void enableVerifyAlloc(boolean flag) throws IOException;

	/**
	 * This method allows the library to dump out the
	 * pieces left in the heap when the target exits.
	 */
	void enableDumpLeaksOnExit(boolean flag) throws IOException;

	/**
	 * This method triggers the library to dump out
	 * the leaks at the time the target calls the function.
	 */
	void dumpLeaks() throws IOException;

	/**
	 * This method triggers the library to dump out the 
	 * snapshot of the statistics of the allocation at the time when
	 * this function is called. The library will put an event marker 
	 * in the trace file and update other event groups 
	 * accordingly.
	 */
	void dumpSnapshots() throws IOException;
		
	
	/**
	 * Turn command loop off.
	 */
	void dispose();
	
	/**
	 * Sets only the trace file.
	 */
	void setTraceFileOnly(String contents);
	}
