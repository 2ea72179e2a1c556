package com.alrarix.tools.utils;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Version;

/**
 * A dot-separated version with any number of segments. Missing trailing segments count as zero.
 */
public class ExtendedVersion implements Comparable<ExtendedVersion> {

	VersionSegment[] segments;

	private ExtendedVersion(VersionSegment[] segments) {
		this.segments = segments;
	}

	/**
	 * Creates version segments from the given version string. This function
	 * returns null on failure.
	 * 
	 * @param version
	 *            version string
	 */
	public static ExtendedVersion parseString(String version) {
		// Should be a non-empty string and can't end in '.'
		if (version == null || version.isEmpty() || version.endsWith(".")) {
			// String.split drops trailing empty strings, so a trailing '.' has to be rejected
			// here.
			return null;
		}
		
		// Version segments are made by splitting the version string
		String[] splits = version.split("\\.");

		// If there are no segments at all, return null
		if (splits.length == 0) {
			return null;
		}
		
		// Create version segments from the string
		VersionSegment[] segments = new VersionSegment[splits.length];
		
		for (int i = 0; i < splits.length; ++i) {
			// There shouldn't be any empty segments in a version
			if (splits[i].isEmpty()) {
				return null;
			}
			
			segments[i] = new VersionSegment(splits[i]);
		}
		
		return new ExtendedVersion(segments);
	}
	
	public static ExtendedVersion parseVersion(Version osVersion) {
		// An OSGi Version prints as major.minor.micro, plus .qualifier when one is set, so this
		// gives three or four segments.
		return parseString(osVersion.toString());
	}

	public int getSegmentCount() {
		return segments.length;
	}

	public VersionSegment getSegment(int index) {
		// A negative index throws ArrayIndexOutOfBoundsException.
		if (index < segments.length) {
			return segments[index];
		}
		// Technically, there's a suffix of 0s at the end of all versions
		// But we do not want to keep them around and process them, so we
		// will just regard them as existing solely as a mathematical
		// concept. Anything beyond the end of our list is a 0.
		return VersionSegment.ZERO;
	}

	public VersionSegment getMajor() {
		return getSegment(0);
	}

	public VersionSegment getMinor() {
		return getSegment(1);
	}

	public VersionSegment getMicro() {
		return getSegment(2);
	}

	public VersionSegment getQualifier() {
		return getSegment(3);
	}
	
	@Override
	public int compareTo(ExtendedVersion that) {
		int thisSegmentCount = this.getSegmentCount();
		int thatSegmentCount = that.getSegmentCount();
		// Compares over the longer segment count with zero padding, so "1" and "1.0" compare as 0,
		// while equals and hashCode treat them as different.
		int max = thisSegmentCount > thatSegmentCount 
					? thisSegmentCount : thatSegmentCount;
		return compareTo(that, getFullSegment(max)).getDelta();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(segments);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExtendedVersion other = (ExtendedVersion) obj;
		if (!Arrays.equals(segments, other.segments))
			return false;
		return true;
	}


	/**
	 * Only the listed indices are compared. Indices past either version's end compare against
	 * zero.
	 */
	public VersionDelta compareTo(ExtendedVersion that, 
							List<Integer> segmentsToCompare) {
		Map<Integer, Integer> segmentDeltas = new HashMap<Integer, Integer>();
		for (Integer segmentIndex : segmentsToCompare) {
			segmentDeltas.put(segmentIndex, 
					getSegment(segmentIndex).compareTo(
							that.getSegment(segmentIndex)));
		}
		return new VersionDelta(segmentDeltas);
	}
	
	/**
	 * Gives the indices 0 to segmentCount-1. For example, 3 gives [0, 1, 2].
	 */
	public static List<Integer> getFullSegment(int segmentCount) {
		List<Integer> results = new ArrayList<Integer>(segmentCount);
		for (int i=0; i<segmentCount; i++) {
			results.add(i);
		}
		return results;
	}
	
	@Override
	public String toString() {
		return Joiner.on('.').join(segments);
	}

	/**
	 * Renders the first <code>segmentCount</code> segments, padding with zeros when this
	 * version has fewer; for example "1.2" with 3 gives "1.2.0" and "1.2.3.4" with 3 gives
	 * "1.2.3".
	 */
	public String toString(int segmentCount) {
		List<VersionSegment> result = new ArrayList<VersionSegment>(segmentCount);
		for (int i = 0; i < segmentCount; i++) {
			result.add(getSegment(i));
		}
		return Joiner.on('.').join(result);
	}
}
