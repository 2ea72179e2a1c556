package com.alrarix.tools.utils;

/**
 * Parse hexadecimal representations of the java integer primitive types
 * that would be out of range for the corresponding Wrapper.valueOf(i, 16).
 * When MSB is set, the java representation is negative.  Otherwise, it is
 * positive.  Hexadecimal affords no other way to indicate the sign, and the
 * underlying library does not recognize leading zeros as meaningful to
 * interpret the value as signed or unsigned.
 *
 */
public class ParseHex {

	/**
	 * Parse a string containing a signed or unsigned long. Values that would
	 * exceed long range are handled by interpreting the value specified
	 * using the twos-complement internal java representation.
	 *
	 * @param s string containing a long value to parse
	 * @return a long containing the parsed value
	 * @throws NumberFormatException
	 */
	public static long Long(String s) {
		try {
			return Long.parseLong(s, 16);
		} catch (NumberFormatException e) {
			int num = Character.digit(s.charAt(0), 16);
			// Only a leading hex digit of 8 to F marks an unsigned value with the top bit set.
			// Anything else, including a leading minus sign, keeps the original error.
			if (num < 8 || s.length() > 16) throw e; // re-throw

			// The remaining digits fill the low 60 bits, and the first digit less 16 supplies the
			// top four bits with the sign. For "FFFFFFFFFFFFFFFF", num is 15, (15 - 16) << 60 is
			// 0xF000000000000000, and the result is -1. A string longer than 16 digits is rejected
			// above.
			return (Long.parseLong(s.substring(1), 16) | (((long)(num) - 16) << 60));
		}
	}

	/**
	 * Parse a string containing a signed or unsigned int. Values that would
	 * exceed integer range are handled by interpreting the value specified
	 * using the twos-complement internal java representation.
	 *
	 * @param s string containing an integer value to parse
	 * @return the parsed value
	 * @throws NumberFormatException
	 */
	public static int Int(String s) {
		try {
			return Integer.parseInt(s, 16);
		} catch (NumberFormatException e) {
			long num = Long.parseLong(s, 16);
			// Subtracting 2^32 maps the unsigned value onto the negative int range. "FFFFFFFF"
			// gives 4294967295 - 4294967296 = -1, and "80000000" gives -2147483648.
			num -= 0x100000000L;
			// A non-negative result means the input needed more than 32 bits; for example,
			// "100000000" gives 0.
			if (num >= 0 || num < -0x80000000) throw new NumberFormatException(s);
			return (int) num;
		}
	}

	/**
	 * Parse a string containing a signed or unsigned short. Values that
	 * would exceeed short range are handled by interpreting the string
	 * numeric value using the twos-complement internal java representation.
	 *
	 * @param s string containing a short value to parse
	 * @return a short containing the parsed value
	 * @throws NumberFormatException
	 */
	public static short Short(String s) {
		try {
			return Short.parseShort(s, 16);
		} catch (NumberFormatException e) {
			int num = Integer.parseInt(s, 16);
			// "FFFF" gives 65535 - 65536 = -1, and "8000" gives -32768. Inputs above 0xFFFF leave
			// num non-negative and are rejected.
			num -= 0x10000;
			if (num >= 0 || num < -0x8000) throw new NumberFormatException(s);
			return (short) num;
		}
	}

}
