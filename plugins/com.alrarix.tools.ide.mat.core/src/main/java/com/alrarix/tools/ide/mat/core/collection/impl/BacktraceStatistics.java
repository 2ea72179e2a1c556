/*
 * Pairs an iterator over backtrace sets with a count supplied by the caller, not derived from the
 * iterator.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;

public class BacktraceStatistics implements IBacktraceStatistics {
	IMemoryEventIterator fIterator;
	int fTotal;
	
	public BacktraceStatistics(IMemoryEventIterator iterator, int count) {
		fIterator = iterator;
		fTotal = count;
	}
	
	public int getCount() {
		return fTotal;
	}

	public IMemoryEventIterator getBacktraceSets() {
		return fIterator;
	}
	
	/**
	 * A second close does nothing because the iterator is dropped after the first; after closing,
	 * getBacktraceSets returns null.
	 */
	public void close() throws DataCollectionException {
		if (fIterator!=null)
		{
			fIterator.close();
			fIterator=null;
		}
	}


}
