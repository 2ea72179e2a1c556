/*
 * Formats numbers as zero-padded "0x" hex strings and joins Integer arrays with commas; the
 * two-argument toHex overloads delegate with uppercase letters.
 */
package com.alrarix.tools.utils;

/**
 * Formatting Utilities
 * 
 */
public class Fmt
{
	public static String toHex(int length, int value, boolean lower)
	{
		StringBuffer str = new StringBuffer("0x");
		String tmp = Integer.toHexString(value);
		// Pads up to length digits but never truncates: toHex(4, 255) gives "0x00FF", while
		// toHex(2, -1) gives "0xFFFFFFFF" from the two's-complement digits.
		for (int i = 0; i < length-tmp.length(); i++) str.append("0");
		str.append((lower) ? tmp.toLowerCase() : tmp.toUpperCase());
		return str.toString();
	}
	
	public static String toHex(int length, int value)
	{
		return toHex(length, value, false);
	}
	
	public static String toHex(int length, long value, boolean lower)
	{
		StringBuffer str = new StringBuffer("0x");
		String tmp = Long.toHexString(value);
		for (int i = 0; i < length-tmp.length(); i++) str.append("0");
		str.append((lower) ? tmp.toLowerCase() : tmp.toUpperCase());
		return str.toString();
	}
	
	public static String toHex(int length, long value)
	{
		return toHex(length, value, false);
	}
	
	public static String arraytoString(Integer[] integers)
	{
		String tmp = new String("");
		for (int i = 0; i < integers.length; i++)
		{
			tmp = tmp + integers[i].toString();
			// Commas go only between elements, and an empty array returns "".
			if(i!=integers.length-1)
				tmp = tmp + ",";
		}
		return tmp;
	}
}
