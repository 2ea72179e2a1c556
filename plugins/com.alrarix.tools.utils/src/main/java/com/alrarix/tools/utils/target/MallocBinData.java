package com.alrarix.tools.utils.target;

/**
 * MallocBinData is a data object for a few statistics of a malloc bin.
 */
public class MallocBinData {
	/**
	 * All four values are fixed at construction. The bin covers the range [start, end), so a bin
	 * from 16 to 32 holds sizes 16 through 31.
	 */
	private final long start, end, allocs, frees;
	
	/**
	 * Creates a new <code>MallocBinData</code> with the given data.
	 * @param start the start of the range this bin covers (inclusive)
	 * @param end the end of the range this bin covers (exclusive)
	 * @param allocs the number of chunks of this bin that have been allocated
	 * @param frees the number of free chunks of this bin
	 */
	public MallocBinData(long start, long end, long allocs, long frees) {
		this.start = start;
		this.end = end;
		this.allocs = allocs;
		this.frees = frees;
	}

	/**
	 * Returns the start of the range this bin covers.
	 * @return the start of the range this bin covers (inclusive).
	 */
	public long getStart() {
		return start;
	}

	/**
	 * Returns the end of the range this bin covers.
	 * @return the end of the range this bin covers (exclusive).
	 */
	public long getEnd() {
		return end;
	}

	/**
	 * Returns the number of allocated chunks.
	 * @return the number of allocated chunks
	 */
	public long getAllocs() {
		return allocs;
	}

	/**
	 * Returns the number of free chunks.
	 * @return the number of free chunks.
	 */
	public long getFrees() {
		return frees;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two bins are equal only when start, end, allocs and frees all match.
		if (obj instanceof MallocBinData) {
			MallocBinData other = (MallocBinData)obj;
			if (start != other.start || end != other.end ||
					allocs != other.allocs || frees != other.frees) {
				return false;
			}
			return true;
		}
		return false;
	}
}
