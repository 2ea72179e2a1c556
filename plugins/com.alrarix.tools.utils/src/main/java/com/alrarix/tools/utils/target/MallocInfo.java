/*
 * Holds heap statistics as public counters, plus per-bin figures in a flat array. Each bin takes
 * three slots: its upper size bound, its allocation count and its free count. A bin's lower bound
 * comes from the previous bin's upper bound. equals compares only the fifteen long counters, and
 * toString prints them with short labels.
 */
package com.alrarix.tools.utils.target;

public class MallocInfo {
	public long m_small_freemem;
	public long m_freemem;
	public long m_small_overhead;
	public long m_overhead;
	public long m_small_allocmem;
	public long m_allocmem;
	public long m_coreallocs;
	public long m_corefrees;
	public long m_heapsize;
	public long m_frees;
	public long m_allocs;
	public long m_reallocs;
	public long m_small_blocks;
	public long m_blocks;
	public long m_hblocks;

	public int m_bincnt;
	public long[] m_bindata;

	/**
	 * The bin index is not checked against m_bincnt; an index past the array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public long getBinMax(int bin) {
		return m_bindata[bin * 3];
	}

	public long getBinMin(int bin) {
		if (bin == 0)
			return 0;
		// Example: with m_bindata {16, 5, 2, 32, 7, 1}, bin 1 covers 17 to 32 with 7 allocations
		// and 1 free, while bin 0 starts at 0.
		return m_bindata[(bin - 1) * 3] + 1;
	}

	public long getBinAlloc(int bin) {
		return m_bindata[bin * 3 + 1];
	}

	public long getBinFree(int bin) {
		return m_bindata[bin * 3 + 2];
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof MallocInfo)) {
			return super.equals(obj);
		}
		MallocInfo other = (MallocInfo) obj;
		boolean result = other.m_small_freemem == m_small_freemem
				&& other.m_freemem == m_freemem
				&& other.m_small_overhead == m_small_overhead
				&& other.m_overhead == m_overhead
				&& other.m_small_allocmem == m_small_allocmem
				&& other.m_allocmem == m_allocmem

				&& other.m_coreallocs == m_coreallocs
				&& other.m_corefrees == m_corefrees
				&& other.m_heapsize == m_heapsize && other.m_frees == m_frees
				&& other.m_allocs == m_allocs && other.m_reallocs == m_reallocs
				&& other.m_small_blocks == m_small_blocks
				&& other.m_blocks == m_blocks && other.m_hblocks == m_hblocks;
		return result;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("FM " + m_freemem);
		sb.append(" SFM " + m_small_freemem);
		sb.append(" OM " + m_overhead);
		sb.append(" SOM " + m_small_overhead);
		sb.append(" AM " + m_allocmem);
		sb.append(" SAM " + m_small_allocmem);
		sb.append(" F " + m_frees);
		sb.append(" A " + m_allocs);
		sb.append(" RA " + m_reallocs);
		sb.append(" CA " + m_coreallocs);
		sb.append(" CF " + m_corefrees);
		sb.append(" heap " + m_heapsize);
		sb.append(" SB " + m_small_blocks);
		sb.append(" B " + m_blocks);
		sb.append(" HB " + m_hblocks);
		sb.append("# Bins " + m_bincnt);
		return sb.toString();
	}
}
