/*
 * Static helpers for scanning and number parsing over index ranges of strings and byte arrays, so
 * callers can read tokens in place without making substrings. The decode methods choose a radix
 * from the token's prefix and hand off to the matching parse method. The parse methods take an
 * exclusive end and report bad ranges as NumberFormatException.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

public class EventParserUtil {
	private EventParserUtil() {
		}

	/**
	 * Returns s.length() when no non-whitespace character follows offset, so callers always get a
	 * usable end index and never -1.
	 */
	public static int nextNonWhitespaceOffset(String s, int offset) {
		int index;
		for (index = offset; index < s.length(); index++) {
			if (!Character.isWhitespace(s.charAt(index))) { break; }
			}
		return index;
		}

	public static int indexOf(byte[] value, byte ch) {
		return indexOf(value, ch, 0);
		}

	public static int indexOf(byte[] value, byte ch, int fromIndex) {
		return indexOf(value, ch, fromIndex, value.length);
		}

	/**
	 * Only positions before to are scanned, so to acts as an exclusive bound no larger than
	 * value.length; a negative fromIndex is clamped to 0.
	 */
	public static int indexOf(byte[] value, byte ch, int fromIndex, int to) {
		if (fromIndex < 0) {
			fromIndex = 0;
			}
		else if (fromIndex >= to) {
			// Note: fromIndex might be near -1>>>1.
			return -1;
			}

		int i;
		for (i = fromIndex; i < to; i++) {
			if (value[i] == ch) { return i; }
			}
		return -1;
		}

	/**
	 * Radix comes from the prefix: "0x1f" parses as hex 31, "#ff" as 255, "017" as octal 15. A
	 * lone "0" has a range of length 1, so it stays decimal.
	 */
	public static int decodeInt(String s, int start, int end) throws NumberFormatException {
		int radix = 10;
		if (s.startsWith("0x", start) || s.startsWith("0X", start)) {
			start += 2;
			radix = 16;
			}
		else if (s.startsWith("#", start)) {
			start++;
			radix = 16;
			}
		else if (s.startsWith("0", start) && (end - start) > 1) {
			start++;
			radix = 8;
			}
		return parseInt(s, start, end, radix);
		}

	/**
	 * Digits are read from right to left with i as the power. For "1A" in radix 16 that gives 10*1
	 * + 1*16 = 26. An empty range inside the string returns 0, while a start equal to s.length()
	 * throws, and that error is rethrown as NumberFormatException.
	 */
	public static int parseInt(String s, int start, int end, int radix) throws NumberFormatException {
		int result = 0;
		boolean negative = false;
		int i = 0;
		// Turns the exclusive end into the index of the last character.
		end--;

		try {
			if (s.charAt(start) == '-') {
				negative = true;
				start++;
				}

			while (end >= start) {
				int digit = Character.digit(s.charAt(end--), radix);
				result += digit * Math.pow(radix, i++);
				}

			if (negative) {
				return -result;
				}
			return result;
			}
		catch (StringIndexOutOfBoundsException e) {
			throw new NumberFormatException(e.getLocalizedMessage());
			}
		}

	/**
	 * Matches the String version but reads bytes, which are cast to char before digit lookup.
	 */
	public static int parseInt(byte[] array, int start, int end, int radix) throws NumberFormatException {
		int result = 0;
		boolean negative = false;
		int i = 0;
		end--;

		try {
			if (array[start] == '-') {
				negative = true;
				start++;
				}

			while (end >= start) {
				int digit = Character.digit((char)array[end--], radix);
				result += digit * Math.pow(radix, i++);
				}

			if (negative) {
				return -result;
				}
			return result;
			}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new NumberFormatException(e.getLocalizedMessage());
			}
		}

	public static long decodeLong(String s, int start, int end) throws NumberFormatException {
		int radix = 10;
		if (s.startsWith("0x", start) || s.startsWith("0X", start)) {
			start += 2;
			radix = 16;
			}
		else if (s.startsWith("#", start)) {
			start++;
			radix = 16;
			}
		else if (s.startsWith("0", start) && (end - start) > 1) {
			start++;
			radix = 8;
			}
		return parseLong(s, start, end, radix);
		}

	/**
	 * Works the same way as parseInt but adds into a long.
	 */
	public static long parseLong(String s, int start, int end, int radix) throws NumberFormatException {
		long result = 0;
		boolean negative = false;
		int i = 0;
		end--;

		try {
			if (s.charAt(start) == '-') {
				negative = true;
				start++;
				}

			while (end >= start) {
				int digit = Character.digit(s.charAt(end--), radix);
				result += digit * Math.pow(radix, i++);
				}

			if (negative) {
				return -result;
				}
			return result;
			}
		catch (StringIndexOutOfBoundsException e) {
			throw new NumberFormatException(e.getLocalizedMessage());
			}
		}

	/**
	 * A null or empty string gives 0.0f instead of an exception.
	 */
	public static float parseFloat(String data) throws NumberFormatException {
		if (data != null && data.length() > 0) {
			return Float.parseFloat(data);
			}
		return 0.0f;
		}
	}
