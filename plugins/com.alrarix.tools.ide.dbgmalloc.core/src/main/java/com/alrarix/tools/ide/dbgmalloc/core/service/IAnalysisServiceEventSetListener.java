package com.alrarix.tools.ide.dbgmalloc.core.service;

/**
 * Interface for receiving sets of {@link AnalysisServiceEvent} events
 * describing changes in analysis collection sessions
 * (see {@link IAnalysisCollectionSession}).
 * 
 */
public interface IAnalysisServiceEventSetListener {
	/**
	 * Handles a set of analysis service events.
	 * 
	 * @param event the events to handle
	 */
	public void handleServiceEvents(AnalysisServiceEvent[] event);
}
