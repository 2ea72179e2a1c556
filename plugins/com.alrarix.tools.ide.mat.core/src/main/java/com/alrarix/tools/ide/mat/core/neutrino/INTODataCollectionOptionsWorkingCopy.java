/*
 * Editable form of INTODataCollectionOptions that also inherits IDataCollectionOptionsWorkingCopy.
 * It adds setters for the memory library, output file names, control thread, debug output, the
 * useDLAddr flag and a data collection id, and none of them declares a checked exception.
 */
package com.alrarix.tools.ide.mat.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;

public interface INTODataCollectionOptionsWorkingCopy
		extends
			INTODataCollectionOptions,
			IDataCollectionOptionsWorkingCopy {

	public void setMemoryLibrary(String libName);

	public void setErrorFile(String errorFileName);

	public void setTraceFile(String traceFileName);

	public void setEventFile(String eventFileName);

	public void enableControlThread(boolean threadState);

	public void enableDebugOutput(boolean debugState);

	public void useDLAddr(boolean useAddr);

	public void setDataCollectionId(String id);
}
