package com.alrarix.tools.ide.mat.core.collection;

import com.alrarix.tools.ide.mat.core.collection.impl.MemoryEvent;

/**
 * Statistics over memory traces, by size and by kind
 *
 */
public interface ITraceStatistics 
{
    public IMemoryEventIterator getTracesBySize();

    public int getTracesBySizeCount();

    public IMemoryEventIterator getTracesByKind();

    public int getTracesByKindCount();

    /**
     * Call this once the iterators are no longer needed, so the statistics free their resources.
     */
    void close() throws DataCollectionException;

    /**
     * Represents the trace counts for one size
     *
     */
    public static interface ITraceStatBySize extends IMemoryEvent
    {            
        public long getSize();

        public KindCount[] getKindCount();
    }
    
    /**
     * Represents the count of traces of one kind
     *
     */
    public static class KindCount extends MemoryEvent
    {
        /**
         * KindCount extends MemoryEvent, so counts can be handed out as memory events.
         */
        public int  kind;
        public long count;
        
        public KindCount(int kind, long count)
        {
            // Zeros go to the base event, so a KindCount has no meaningful ID, PID or timestamp.
            super(0, 0, 0);
            this.kind = kind;
            this.count = count;
        }
    }
  
}
