/*
 * Live controls for a running collection. The dump methods request leak, trace or snapshot output,
 * the enable and set methods change one check or limit at a time, and update applies a whole
 * IDataCollectionOptions object in a single call. Most calls can throw DataCollectionException;
 * getProperties, isActive, getDataCollection, terminateOnExit and setActive do not declare it.
 */
package com.alrarix.tools.ide.mat.core.collection;

import java.util.Properties;

public interface IDataCollectionControls{
	public Properties getProperties();		
	public boolean isActive();
	public IDataCollection getDataCollection();
	public void dumpLeaks() throws DataCollectionException;
	public void dumpTraces()throws DataCollectionException;	
	public void dumpSnapshots()throws DataCollectionException;	
	public void setErrorBacktraceDepth(int value)throws DataCollectionException;	
	public void setAllocationBacktraceDepth(int value)throws DataCollectionException;	
	public void enableErrorDetection(boolean value)throws DataCollectionException;
	public void enableBoundsChecking(boolean value)throws DataCollectionException;;
	public void enableVerifyStrParam(boolean value)throws DataCollectionException;;
	public void enableHeapChecking(boolean value)throws DataCollectionException;;
	public void enableVerifyAllocParam(boolean value)throws DataCollectionException;	
	public void enableTracing(boolean value)throws DataCollectionException;	
	public void enableDumpLeaksOnExit(boolean value)throws DataCollectionException;	
	
	/**
	 * The options interface reports these two limits through getMaxAllocationTracingSize and
	 * getMinAllocationTracingSize.
	 */
	public void setMaxAllocationTracingSize(int value)throws DataCollectionException;	
	public void setMinAllocationTracingSize(int value)throws DataCollectionException;
	
	public void enableSnapshots(boolean value)throws DataCollectionException;	
	
	public void setErrorAction(int value)throws DataCollectionException;	
	
	/**
	 * Applies every setting in the given options in one call instead of one setter per setting.
	 */
	public void update(IDataCollectionOptions options)throws DataCollectionException;
	
	public void terminate()throws DataCollectionException;
	public void resume()throws DataCollectionException;
	public void attachDebugger(int value)throws DataCollectionException;
	
	public void terminateOnExit();	
	public void setActive(boolean value);	
}
