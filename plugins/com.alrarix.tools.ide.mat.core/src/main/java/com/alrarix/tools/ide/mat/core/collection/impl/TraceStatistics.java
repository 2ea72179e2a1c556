/*
 * Bundles two event iterators, one for traces grouped by kind and one for traces grouped by size,
 * each with its count, and closes both together.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics;

public class TraceStatistics implements ITraceStatistics {

	IMemoryEventIterator fKindSet;
	IMemoryEventIterator fSizeSet;
	int fKindCount;
	int fSizeCount;
	
	public TraceStatistics( IMemoryEventIterator kindSet, int countKind,
			IMemoryEventIterator sizeSet, int countSize ) {
		fKindSet = kindSet;
		fKindCount = countKind;
		fSizeSet = sizeSet;
		fSizeCount = countSize;
	}
	
	public IMemoryEventIterator getTracesByKind() {
		return fKindSet;
	}

	public int getTracesByKindCount() {
		return fKindCount;
	}

	public IMemoryEventIterator getTracesBySize() {
		return fSizeSet;
	}

	public int getTracesBySizeCount() {
		return fSizeCount;
	}

	/**
	 * Closes the size iterator first, then the kind iterator, and sets each field to null. A
	 * second call, or a call when an iterator is null, does nothing. If the first close throws,
	 * the kind iterator stays open.
	 */
	public void close() throws DataCollectionException {
		if ( fSizeSet != null ) {
			fSizeSet.close();
			fSizeSet = null;
		}
		if ( fKindSet != null ) {
			fKindSet.close();
			fKindSet = null;
		}
	}
}
