/*
 * Editable form of an options object. The setters change this copy, getOriginal returns the
 * options it was made from, revertToOriginal and copyFrom reload its values, and doSave returns an
 * options object, with the flag passed through as flush.
 */
package com.alrarix.tools.ide.mat.core.collection;

public interface IDataCollectionOptionsWorkingCopy extends IDataCollectionOptions {
	public boolean isDirty();
	public IDataCollectionOptions getOriginal();
	public void revertToOriginal();
	public void copyFrom(IDataCollectionOptions source);
	/**
	 * Unlike the setters below, saving can throw DataCollectionException.
	 */
	public IDataCollectionOptions doSave(boolean flush)throws DataCollectionException;
	
	/**
	 * These setters declare no exception, unlike the same-named methods on
	 * IDataCollectionControls.
	 */
	public void enableErrorDetection(boolean value);	
	public void enableVerifyStrParam(boolean value);
	public void enableHeapChecking(boolean value);
	public void enableBoundsChecking(boolean value);
	public void enableVerifyAllocParam(boolean value);
	public void setErrorAction(int value);
	public void setErrorBacktraceDepth(int value);
	public void setLeakPollingInterval(int interval);
	public void enableDumpLeaksOnExit(boolean value);
	
	public void enableTracing(boolean value);		
	public void setAllocationBacktraceDepth(int value);
	public void setMinAllocationTrace(int value);
	public void setMaxAllocationTrace(int value);	
	public void setTracingPollingInterval(int value);
	
	public void enableSnapshot(boolean value);
	public void setSnapshotPollingInterval(int interval);	
	public void setBinsCounters(int bins[]);	
	public void setBinarySearchPaths(ISearchFolder[] path);
}
