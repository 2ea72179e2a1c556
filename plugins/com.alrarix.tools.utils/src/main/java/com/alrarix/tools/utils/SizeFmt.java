/*
 * Formats a byte count with a binary unit letter; small values keep a trailing space, for example
 * 10000 becomes 10K.
 */
package com.alrarix.tools.utils;

public class SizeFmt {
	
	public static String toString(long thesize){
		String s;
		long theNewsize = thesize;
		int i = 1;
		while(theNewsize > (1 <<13) && i <= sym.length-1) {
			long power = (long) Math.pow(2, 10*i);
			// Each pass divides the original size by the next power of 1024, rounding up when the
			// remainder exceeds half.
			int roundup = ((thesize & power-1) > power/2) ? 1 : 0;
			theNewsize = thesize/power + roundup;
			i++;
		}
		s = Long.toString(theNewsize) + (sym[i - 1]);
		return s;
	}

	static private final char[] sym = {' ', 'K', 'M', 'G', 'T'};
}
