/*
 * Read-only view of a collection's settings: error checks and the error action, allocation tracing
 * with its size bounds and backtrace depth, leak and snapshot polling, bin counters and binary
 * search paths. To change them, get an IDataCollectionOptionsWorkingCopy from getWorkingCopy, edit
 * it and save it; isWorkingCopy tells which kind an object is.
 */
package com.alrarix.tools.ide.mat.core.collection;

import java.util.Properties;

public interface IDataCollectionOptions extends IDataCollectionConstants{
	public Properties getProperties();
	public boolean isErrorDetectionEnabled();	
	public boolean isVerifyStrParamEnabled();
	public boolean isHeapCheckingEnabled();
	public boolean isBoundsCheckingEnabled();
	public boolean isVerifyAllocParamEnabled();
	public int getErrorBacktraceDepth();	
	public int getErrorAction();
	public boolean isTracingEnabled();
	public int getAllocationBacktraceDepth();
	public int getMinAllocationTracingSize();
	public int getMaxAllocationTracingSize();
	public int getTracingPollingInterval();
	public boolean  isDumpLeaksOnExitEnabled();
	public int getLeakPollingInterval();
	public boolean isSnapshotEnabled();
	public int getSnapshotPollingInterval();
	
	public int[] getBinsCounters();	
	public ISearchFolder[] getBinarySearchPaths();
	public boolean isWorkingCopy();
	public IDataCollectionOptionsWorkingCopy getWorkingCopy()throws DataCollectionException;		
	/**
	 * This overloads rather than overrides Object.equals, so Java selects it only when the
	 * argument's static type is IDataCollectionOptions.
	 */
	public boolean equals(IDataCollectionOptions compare);
}
