/*
 * Extends IDataCollector with long getters named for the next unique id and for sequence numbers
 * per record kind: backtraces, backtrace sets, backtrace arrays, traces, errors, usage, bins and
 * bands. It also returns the collection typed as INTODataCollection.
 */
package com.alrarix.tools.ide.mat.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IDataCollector;

public interface INTODataCollector extends IDataCollector {
	
	public long getNextUniqId();
	
	public long getNextBacktraceSequence();
	
	public long getNextBacktraceSetSequence();

	public long getNextBacktraceArraySequence();

	public long getNextTraceSequence();
	
	public long getNextErrorSequence();
	
	public long getNextUsageSequence();
	
	public long getNextBinsSequence();
	
	public long getNextBandsSequence();
		
	public INTODataCollection getNTODataCollection();
}
