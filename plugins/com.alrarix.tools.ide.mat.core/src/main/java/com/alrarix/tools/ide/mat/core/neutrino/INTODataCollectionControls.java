/*
 * Extends IDataCollectionControls with switches for a control thread and for debug output, and
 * with setters for the trace, error and event file names. Unlike the same-named setters on
 * INTODataCollectionOptionsWorkingCopy, each of these can throw DataCollectionException.
 */
package com.alrarix.tools.ide.mat.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;

public interface INTODataCollectionControls extends IDataCollectionControls {
	
	public void enableControlThread(boolean threadState) throws DataCollectionException;
	
	public void enableDebugOutput(boolean debugState) throws DataCollectionException;
	
	public void setTraceFile(String traceFileName) throws DataCollectionException;
	
	public void setErrorFile(String errorFileName) throws DataCollectionException;
	
	public void setEventFile(String eventFileName) throws DataCollectionException;
}
