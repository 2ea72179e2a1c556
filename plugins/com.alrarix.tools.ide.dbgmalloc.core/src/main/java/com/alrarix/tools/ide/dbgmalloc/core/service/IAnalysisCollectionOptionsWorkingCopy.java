package com.alrarix.tools.ide.dbgmalloc.core.service;

import org.eclipse.core.runtime.CoreException;

/**
 * A modifiable copy of analysis collection options. Changes in the working
 * copy can be saved back to the original options.
 * 
 */
public interface IAnalysisCollectionOptionsWorkingCopy extends IAnalysisCollectionOptions {

	/**
	 * Returns whether this working copy has been modified and needs to be saved.
	 * 
	 * @return whether this working copy needs to be saved
	 */
	public boolean isDirty();

	/**
	 * Returns the collection options this working copy is based on.
	 * 
	 * @return the collection options this working copy is based on
	 */
	public IAnalysisCollectionOptions getOriginal();

	/**
	 * Sets all collection options attributes to their default values.
	 */
	public void revertToDefaults();

	/**
	 * Restores the original attributes of the options. 
	 *
	 */
	public void revertToOriginal();
	
	/**
	 * Updates this working copy with attribute values from the given options.
	 * 
	 * @param options new collection options attributes
	 */
	public void copyFrom(IAnalysisCollectionOptions options);
	/**
	 * Saves this working copy to the original collection options.
	 * 
	 * @return the saved options
	 * @exception CoreException if this method fails
	 */
	public IAnalysisCollectionOptions doSave() throws CoreException;
	
	/**
	 * Saves this working copy to the original collection options.
	 * 
	 * @param refreshSession a flag indicating whether the session should be refreshed
	 * @return the saved options
	 * @exception CoreException if this method fails
	 */
	public IAnalysisCollectionOptions doSave(boolean refreshSession) throws CoreException;

	/**
	 * Enable or disable error detection.
	 * 
	 * @param enable flag.
	 */
	public void enableErrorDetection(boolean enable);

	/**
	 * Enable or disable verification of string parameters.
	 * 
	 * @param enable flag.
	 */
	public void enableVerifyStrParam(boolean enable);
	
	/**
	 * Enable or disable heap checking.
	 * 
	 * @param enable flag.
	 */
	public void enableHeapChecking(boolean enable);
	
	/**
	 * Enable or disable bounds checking. 
	 * 
	 * @param enable flag.
	 */
	public void enableBoundsChecking(boolean enable);
	
	/**
	 * Set the error action to perform.
	 * 
	 * @param action one of the error action constants.
	 */
	public void setErrorAction(int action);
	
	/**
	 * Set the backtrace depth (number of stack frames) for errors.
	 * 
	 * @param depth the backtrace depth.
	 */
	public void setErrorBacktraceDepth(int depth);
	
	/**
	 * Enable or disable memory allocation tracing.
	 * 
	 * @param enable flag.
	 */
	public void enableTracing(boolean enable);
	
	/**
	 * Enable or disable memory leak detection.
	 * 
	 * @param enable flag.
	 */
	public void enableLeakDetection(boolean enable);
	
	/**
	 * Enable or disable periodic automatic memory leak checks.
	 * 
	 * @param enable flag.
	 */
	public void enableAutoLeakCheck(boolean enable);
	
	/**
	 * Sets the time between automatic memory leak checks.
	 * 
	 * @param seconds the interval.
	 */
	public void setAutoLeakCheckInterval(int seconds);
	
	/**
	 * Enable or disable dumping memory leaks on program exit.
	 * 
	 * @param enable flag.
	 */
	public void enableDumpLeaksOnExit(boolean enable);
	
	/**
	 * Set the backtrace depth for memory allocation tracing.
	 * 
	 * @param depth the backtrace depth.
	 */
	public void setAllocationBacktraceDepth(int depth);
	
	/**
	 * Sets the memory library to use.
	 * 
	 * @param lib the library name.
	 */
	public void setMemoryLibrary(String lib);
	
	/**
	 * Set the error output file name.
	 * 
	 * @param path file path
	 */
	public void setErrorFile(String path);
	
	/**
	 * Set the trace output file name.
	 * 
	 * @param path a file path
	 */
	public void setTraceFile(String path);
	
	/**
	 * Sets the leaks output file name.
	 * 
	 * @param path a file path
	 */
	public void setLeaksFile(String path);
	
	/**
	 * Enable or disable the control thread.
	 * 
	 * @param enable flag.
	 */
	public void enableControlThread(boolean enable);
	
	/**
	 * Enable or disable debug output.
	 * 
	 * @param enable flag.
	 */
	public void enableDebugOutput(boolean enable);
	
	/**
	 * Sets the polling interval.
	 * 
	 * @param interval the polling interval.
	 */
	public void setPollingInterval(int interval);
}
