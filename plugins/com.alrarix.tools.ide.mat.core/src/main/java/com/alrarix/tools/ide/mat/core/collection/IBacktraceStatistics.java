/*
 * Groups allocations by backtrace. Each IBacktraceSet is itself a memory event, so the sets are
 * walked with the shared event iterator; close can fail with DataCollectionException.
 */
package com.alrarix.tools.ide.mat.core.collection;

public interface IBacktraceStatistics {
	public IMemoryEventIterator getBacktraceSets();
	public int getCount();
	public void close()throws DataCollectionException;
	
	public interface IBacktraceSet extends IMemoryEvent{
		public IBacktrace[] getBacktraces();
		public int getCount();
		public int getTotalMemory();		
	}
}
