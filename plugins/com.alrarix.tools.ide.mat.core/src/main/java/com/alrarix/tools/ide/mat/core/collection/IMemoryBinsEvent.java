package com.alrarix.tools.ide.mat.core.collection;

/**
 * Memory usage bins event
 *
 */
public interface IMemoryBinsEvent extends IMemoryEvent 
{
    Bin[] getBins();
    
    /**
     * Bin by size stats.
     *
     */
    public static class Bin
    {
        /**
         * One size bin, with its allocation and free counts. parent links back to the owning
         * event.
         */
        public long size;
        public long nAllocate;
        public long nFree;
        public IMemoryBinsEvent parent;
    }

}
