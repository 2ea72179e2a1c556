package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.resources.IResource;

/**
 * Manager for access to the analysis model
 */
public interface IAnalysisModelManager {
	/**
	 * Returns the analysis model master.
	 * @return the analysis model
	 */
	public IAnalysisModel getAnalysisModel();
	/**
	 * Creates and returns an analysis resource corresponding to the
	 * given resource.
	 * @param parent
	 * @param resource
	 * @return analysis resource matching the specified resource
	 */
	public IAnalysisResource createAnalysisResource(IAnalysisElement parent, IResource resource);
	/**
	 * Adds a change listener to the model.
	 * @param listener
	 */
	public void addAnalysisChangeListener(IAnalysisElementChangeListener listener);
	/**
	 * Removes a change listener from the model.
	 * @param listener
	 */
	public void removeAnalysisChangeListener(IAnalysisElementChangeListener listener);
}
