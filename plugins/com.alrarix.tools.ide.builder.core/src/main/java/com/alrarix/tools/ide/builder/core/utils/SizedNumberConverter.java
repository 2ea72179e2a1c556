package com.alrarix.tools.ide.builder.core.utils;

/**
 * Converts between plain numbers and sizes with a K, M or G suffix, counted in powers of 1024.
 */
public class SizedNumberConverter {
	
	/**
	 * Converts a sized number into an long number.
	 * @param number a string containing a (potentially sized) number.
	 * a sized number is a string representation of an integer, followed by an optional character denoting 
	 * a size (either g or G for giga, m or M for mega, k or K for kilo, no character for unsized.)
	 * @return the decoded number. If the number is null or empty, returns 0.
	 */
	public static long parseSizedNumber(String number)
	{
		if(number == null || number.length() == 0)
			return 0;
		long ret = 0;
		try {
			//first, try to interpret it as a decimal number.
			ret = Long.parseLong(number, 10);
		} catch(NumberFormatException nfe) {
			try {
				//failing that, it must be a hex number.
				ret = Long.parseLong(number, 16);
			} catch (NumberFormatException nfe2) {
				//failing that, we will see if it is a sized number.
				
				int multiple = 1;
				boolean hasSuffix = true;
				StringBuffer buf = new StringBuffer(number);
				char suffix = buf.charAt(buf.length() - 1);
				// The cases fall through on purpose: each larger unit multiplies
				// by 1024 once more than the next smaller one.
				switch(suffix){
					case 'G':
					case 'g':
						multiple *= 1024;
					case 'M':
					case 'm':
						multiple *= 1024;
					case 'K':
					case 'k':
						multiple *= 1024;
						break;
					default:
						hasSuffix = false;
						break;
				}
				
				// Examples: "4k" gives 4096, and "0x2M" gives 2097152. "010k" gives 8192, because
				// decode reads a leading 0 as octal. A lone suffix leaves an empty string, which
				// Long.decode rejects with NumberFormatException.
				if(hasSuffix) {
					//delete the multiplier character
					buf.deleteCharAt(buf.length() - 1);
				}

				// Long.decode accepts decimal, hex and octal notation.
				ret = Long.decode(buf.toString()).longValue() * multiple;
			}
		}
		
		return ret;
	}
	
	/**
     * Converts a number into a sized number. 
     * The number is decomposed into a non sized portion, and a size qualifier. 
     * <br>The n number must be set as follows: <br>
     * [n](K|M|G|k|m|g)<br>
     * where n is a number, and anything in square braces is optional.
     * <bl>The letters in a parentheses list (a,b,c) is a list of choices for a character.
     * In practice, only a single letter should be used, that of course only one of the choices in the list is valid.
     *           
	 * @param number a string containing a (potentially sized) number.
	 * a sized number is a string representation of an integer, followed by an optional character denoting 
	 * a size (either g or G for giga, m or M for mega, k or K for kilo, no character for unsized.)
	 * @return
	 */
	public static String toSizedNumber(String number)
	{
		if(number.length() == 0)
			return number;
		
		char suffix = number.charAt(number.length()-1);
		switch(suffix)
		{
			// Already carries a size suffix; leave it unchanged.
			case 'g':
			case 'G':
			case 'm':
			case 'M':
			case 'k':
			case 'K':
				return number;
		} 
		
		long value = 0;
		try {
		value = Long.parseLong(number, 10);
		} catch (NumberFormatException nfe2) {
			//may be a hex number. Just get rid of the leading 0x if it's there.
			try {
				// "0x400" becomes 1024 and then "1K". Text made only of digits never reaches this
				// branch.
				if (number.startsWith("0x") || number.startsWith("0X"))
				{
					//remove the x.
					number = number.substring(2);
				}
				value =Long.parseLong(number, 16);
			} catch (NumberFormatException nfe3) {
			}
		}
		
		// Divides out 1024 while the value stays an exact multiple: 3145728 becomes "3M", while
		// 1536 stays "1536". Zero and unparseable input both give "0".
		int shift = 0;
		while(value != 0 && 0 == (value%1024) && shift < 3)
		{
			//get back down to the smallest thing...
			value = value / 1024;
			shift++;
		}
		number = Long.toString(value);
		
		switch(shift)
		{
			case 0:
				break;
			case 1:
				number += 'K';
				break;
			case 2:
				number += 'M';
				break;
			case 3:
				number += 'G';
				break;
		}
			
		return number;
	}

}
