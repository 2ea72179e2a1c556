package com.alrarix.tools.ide.mat.core.collection;

/**
 * Memory usage bands event
 *
 */
public interface IMemoryBandsEvent extends IMemoryEvent
{
	/**
	 * Get the bands in this set.
	 * @return an array of bands.
	 */
    Band[] getBands();
    
    /**
     * Band info
     *
     */
    public static class Band
    {
        public long     size;
        public long     totalBlocks;
        public long     freesBlocks;
        /**
         * This is a back reference to the event that owns this band.
         */
        public IMemoryBandsEvent parent;
        /**
         * For example, size 16 with 10 total and 3 free blocks prints "band[16]=(10,3)".
         */
        public String toString()
        {
	        return new StringBuilder().append("band[").
                                       append( size ).append("]=(").
                                       append( totalBlocks ).append(",").
                                       append( freesBlocks ).append(")").toString();
        }
    }
}
