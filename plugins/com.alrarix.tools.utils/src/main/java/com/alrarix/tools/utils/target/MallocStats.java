package com.alrarix.tools.utils.target;

import java.util.HashMap;

/**
 * MallocStats is a data object holding malloc statistics keyed by name.
 * 
 */
public class MallocStats {
	/** The amount of memory the small blocks allocator has listed as free */
	public static final String MS_SMALL_FREE_MEM	= "small.free.mem";
	/** The small blocks overhead */
	public static final String MS_SMALL_OVERHEAD	= "small.overhead";
    /** The amount of memory allocated by the small object heap */
    public static final String MS_SMALL_ALLOC_MEM	= "small.alloc.mem";
	/** The amount of memory the block allocator has listed as free */
	public static final String MS_BLOCK_FREE_MEM	= "block.free.mem";
	/** The block overhead */
	public static final String MS_BLOCK_OVERHEAD 	= "block.overhead";	
	/** The amount of memory allocated by the block allocator */
	public static final String MS_BLOCK_ALLOC_MEM	= "block.alloc.mem";
	/** The number of core allocations used to create the heap (including small blocks) */
	public static final String MS_CORE_ALLOCS 		= "core.allocs";
	/** The number of core allocation free'd to decommit. */ 
	public static final String MS_CORE_FREES		= "core.frees";
	/** The total heap size */
	public static final String MS_HEAPSIZE			= "heap.size";
	public static final String MS_FREES				= "frees";
	public static final String MS_ALLOCS			= "allocs";
	public static final String MS_REALLOCS			= "reallocs";
	public static final String MS_SMALL_BLOCKS		= "small.blocks";
	public static final String MS_LARGE_BLOCKS		= "big.blocks";
	public static final String MS_HEADER_BLOCKS		= "header.blocks";
	public static final String MS_BIN_STATS			= "bin.stats";

	/**
	 * Values are either boxed Longs or any object stored under a key such as MS_BIN_STATS. An
	 * initial capacity of 20 holds the sixteen keys above without a resize.
	 */
	private HashMap statMap = new HashMap(20);
	
	/**
	 * Get the value stored for the given key.
	 * @param stat the stat key
	 * @param dflt the default
	 * @return the value or the default if the stat is not found or is not a number type.
	 */
	public long getMallocStat(String stat,long dflt) {
		Object val = statMap.get(stat);
		// A missing key or a non-numeric value, such as the object stored under MS_BIN_STATS, both
		// give dflt rather than a ClassCastException.
		if (val instanceof Number) {
            return ((Number)val).longValue();
        }
        return dflt;
	}
    /**
     * Get the value stored for the given key.
     * @param stat the stat key
     * @param dflt the default
     * @return the value or the default if the stat is not found.
     */
    public Object getMallocStat(String stat,Object dflt) {
        Object val = statMap.get(stat);
        // A key stored with a null value cannot be told apart from an absent key; both give dflt.
        if (val != null) {
            return val;
        }
        return dflt;
    }
	/**
	 * Add a long value to the statMap 
	 * @param stat the stat key
	 * @param value the value
	 */
	public void addMallocStat(String stat, long value) {
		// The value is boxed as a Long so that getMallocStat(String, long) sees a Number.
		statMap.put(stat,new Long(value));
	}
    /**
     * Add a Object value to the statMap 
     * @param stat the stat key
     * @param value the value
     */
    public void addMallocStat(String stat, Object value) {
        statMap.put(stat,value);
    }
	public boolean equals(Object o){
		if(o instanceof MallocStats){
			if (o == this) return true;
			MallocStats r = (MallocStats) o;
			// Equal means the same keys with equal values, so a Long 5 does not match an Integer
			// 5.
			return statMap.equals(r.statMap);
		}
		return false;
	}
}
