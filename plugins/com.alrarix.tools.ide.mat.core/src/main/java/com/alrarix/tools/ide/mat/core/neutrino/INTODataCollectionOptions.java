/*
 * Declares getters for the data collection settings: memory library, error, trace and event file
 * paths, three boolean switches and a collection id, with constants inherited from
 * INTOOptionsConstants.
 */
package com.alrarix.tools.ide.mat.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;

/**
 * Interface to access data collection options.
 */

public interface INTODataCollectionOptions extends IDataCollectionOptions, INTOOptionsConstants {
	
	public String getMemoryLibrary();
	public String getErrorFile();
	public String getTraceFile();
	public String getEventFile();
	public boolean isControlThreadEnabled();
	public boolean isDebugOutputEnabled();
	public boolean useDLAddr();
    public String getDataCollectionId();

}
