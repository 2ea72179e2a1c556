package com.alrarix.tools.bbt.internal.core.utils;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;

import java.util.Comparator;
import java.util.StringTokenizer;

/**
 * Utility to compare String representations of "number segments" that occurs in versions and IP addresses.
 */
public class NumSegmentsComparator implements Comparator<String> {

	/**
	 * property for identifying number segments type.
	 */
	static class TokenProp {
		/**
		 * radix stays 0 when neither delimiter is found, which marks the string as not a
		 * number-segment string.
		 */
		protected String delim;	// delimiter of the segments slots
		protected int radix; // base of the number segments
	}

	/**
	 * if true, a first string whose segments run out while all compared segments are equal
	 * is regarded as equal to the second one
	 */
	private boolean allowCoverageSegm;

	/**
	 * constructor
	 */
	NumSegmentsComparator(boolean allowCoverageSegm) {
		this.allowCoverageSegm = allowCoverageSegm;
	}

	public static NumSegmentsComparator IP_COMPARATOR = new NumSegmentsComparator(false);
	public static NumSegmentsComparator VER_COMPARATOR = new NumSegmentsComparator(true);

	/**
	 * identifying number segments type.
	 */
	TokenProp[] figureTokenProp(String[] strs) {
		TokenProp[] tps = new TokenProp[strs.length];
		for (int i = 0; i < strs.length; i++) {
			tps[i] = new TokenProp();
			String s;
			// "." is tested before ":", so a string containing both is read as dotted decimal.
			if ((s=strs[i]).contains(".")) {
				tps[i].delim = ".";
				tps[i].radix = 10;
			} else if (s.contains(":")) {
				tps[i].delim = ":";
				tps[i].radix = 16;
			}
		}
		return tps;
	}

	/**
	 * Compares its two arguments for order, return a negative integer, zero, or a positive
	 * integer as the first argument is less than, equal to, or greater than the second.
	 */
	@Override
	public int compare(String s1, String s2) {
		/* First compares with text method of String */
		int value = (s1 != null && s2 != null) ? s1.compareToIgnoreCase(s2) : 0;
		// A null on either side leaves value at 0, so null compares equal to anything.
		if (value != 0) {
			// if 2 strings are not the same either as text.
			// Check the possibility of a version(or IP) string
			TokenProp[] tps = figureTokenProp(new String[]{s1, s2});
			// Both strings must be recognized, but their delimiters may differ; segments are then
			// compared numerically in each string's own radix.
			if ((tps[0].radix > 0) && (tps[1].radix > 0)) {
				// if both are version/IP types
				StringTokenizer toc1 = new StringTokenizer(s1, tps[0].delim);
				StringTokenizer toc2 = new StringTokenizer(s2, tps[1].delim);
				while (toc1.hasMoreTokens()) {
					if (toc2.hasMoreTokens()) {
						String t1 = toc1.nextToken();
						String t2 = toc2.nextToken();
						if(!t1.isEmpty() && !t2.isEmpty()){
							// if neither segment is empty
							int n1, n2;	// values of number segments in integer
							try {
								// A segment that isn't a number in its radix falls back to the
								// case-insensitive text order.
								n1 = Integer.parseInt(t1, tps[0].radix);
								n2 = Integer.parseInt(t2, tps[1].radix);
							}
							catch (NumberFormatException e) {
								// The flag only picks the label of the warning.
								BlackBerryTabletCorePlugin.warning("Unrecognized "
										+ (allowCoverageSegm?"version: ":"IP address: ")
										+ e.getMessage());
								return value; // fall back to the text comparison
							}
							if (n1 > n2) {
								return 1;
							}
							else if (n1 < n2) {
								return -1;
							}
							// if equal, compare the next segment
						}
						else if (!t1.isEmpty() || !t2.isEmpty()) {
							// if one of segments is empty
							return value;
						} // else both empty, loop back
					} else {
						// t2 has ended but t1 hasn't
						return 1;
					}
				}
				// t1 has ended
				if (allowCoverageSegm) {
					// With VER_COMPARATOR, "1.2" against "1.2.3" gives 0.
					return 0;
				}
				// With IP_COMPARATOR, a shorter string with an equal prefix falls back to text
				// order.
				return value;	// value set by the text comparison
			} else {
				// if not a version(or IP) string
				return value;	// value correctly set by above method
			}
		}
		return 0;	// value correctly set by above method
	}
}
