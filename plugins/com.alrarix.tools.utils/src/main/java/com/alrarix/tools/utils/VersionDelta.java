/*
 * Holds per-segment differences between two versions, keyed by segment index, where 0 means the
 * segment matches; indices 0 to 3 are read as major, minor, micro and qualifier.
 */
package com.alrarix.tools.utils;

import java.util.List;
import java.util.Map;

public class VersionDelta {	
    private Map<Integer,Integer> segmentDelta;

    public VersionDelta(Map<Integer,Integer> segmentDelta) {
		this.segmentDelta = segmentDelta;
	}

	/**
	 * An empty map counts as all segments matching.
	 */
	public boolean doAllSegmentsMatch() {
		for (int segment : segmentDelta.values())
			if (segment!=0)
				return false;
		return true;
	}
	
	/**
	 * Indices absent from the map count as matching.
	 */
	public boolean doSegmentsMatch(List<Integer> indicies) {
		for (Integer index : indicies) {
			int delta = (segmentDelta.containsKey(index))?segmentDelta.get(index):0;
			if (delta!=0) return false;
		}
		return true;
	}

	/**
	 * Returns the first nonzero delta in the map's value iteration order, which follows segment
	 * order only if the supplied map iterates by index; 0 when everything matches or the map is
	 * empty.
	 */
	public int getDelta() {
		for (int segment : segmentDelta.values())
			if (segment!=0)
				return segment;
		return 0;
	}

	/**
	 * True when the first differing segment is newer in the version compared from, i.e. that
	 * version is newer than the one it was compared with.
	 */
	public boolean isDeltaNewer() {
		return getDelta() > 0;
	}

	public Integer[] getAllSegmentIndicies() { return segmentDelta.keySet().toArray(new Integer[segmentDelta.size()]); }
	public Integer[] getAllSegmentDeltas() { return segmentDelta.values().toArray(new Integer[segmentDelta.size()]); }
	
	public int getSegmentDelta(int segmentIndex) { return (segmentDelta.containsKey(segmentIndex))?segmentDelta.get(segmentIndex):0; }	
	public int getMajorDelta() { return getSegmentDelta(0); }
	public int getMinorDelta() { return getSegmentDelta(1); }
	public int getMicroDelta() { return getSegmentDelta(2); }
	public int getQualifierDelta() { return getSegmentDelta(3); }			

	@Override
	public String toString() {
		return segmentDelta.toString();
	}

}
