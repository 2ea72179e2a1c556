/*
 * Static string helpers for null, empty and blank tests, for turning text into a Java identifier,
 * for formatting a string through a Formatter, and for building and splitting command lines.
 * buildCommandLine runs each argument through quotify and joins the results with single spaces.
 * splitCommandLine reads a line back into arguments, honouring single or double quotes and
 * backslash escapes. unquote strips one matching pair of outer quotes. The methods share no state,
 * and the private constructor keeps the class from being instantiated.
 */
package com.alrarix.tools.utils;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.FormattableFlags;
import java.util.Formatter;
import java.util.List;

/**
 * Random string utilities.
 * 
 * @noimplement
 * 
 */
public class StringUtil {

	public static final String NEWLINE = System.getProperty("line.separator");

	private StringUtil() {
		// Disallow construction
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNonEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * trim removes every character at or below a space, so a string of only tabs and newlines also
	 * counts as blank.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.length() == 0 || s.trim().length() == 0;
	}

	public static boolean isNonBlank(String s) {
		return s != null && s.length() > 0 && s.trim().length() > 0;
	}

	/**
	 * Empty input throws. The capacity is max + 1 because a leading underscore may be added. For
	 * example, "9a-b" gives "_9" (9 cannot start an identifier but can continue one), then "a",
	 * "_" for the dash, and "b", so "_9a_b".
	 */
	public static String toValidJavaIdentifier(String string) {
		final int max = string.length();
		if (max == 0) {
			throw new IllegalArgumentException("empty string");
		}
		final StringBuilder result = new StringBuilder(max + 1);
		// Deal with 1st letter a bit differently.
		char c = string.charAt(0);
		if (Character.isJavaIdentifierStart(c)) {
			result.append(c);
		} else {
			result.append('_');
			if (Character.isJavaIdentifierPart(c)) {
				result.append(c);
			}
		}
		for (int i = 1; i < max; i++) {
			c = string.charAt(i);
			result.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		return result.toString();
	}

	/**
	 * Builds a %s conversion from the Formattable arguments and prints self with it. For example,
	 * LEFT_JUSTIFY with width 10 and precision 3 gives "%-10.3s". Negative width or precision is
	 * left out, and UPPERCASE switches to %S.
	 */
	public static final void formatTo(String self, Formatter formatter, int flags, int width, int precision) {
		final StringBuilder buf = new StringBuilder(23);
		buf.append("%");
		if ((flags & FormattableFlags.LEFT_JUSTIFY) != 0) {
			buf.append("-");
		}
		if (width >= 0) {
			buf.append(width);
		}
		if (precision >= 0) {
			buf.append(".").append(precision);
		}
		if ((flags & FormattableFlags.UPPERCASE) != 0) {
			buf.append("S");
		} else {
			buf.append("s");
		}
		formatter.format(buf.toString(), self);
	}

	/**
	 * No arguments give an empty string, and a single argument is just quotified.
	 */
	public static String buildCommandLine(String... arg) {
		String result;
		switch (arg.length) {
		case 0:
			result = "";
			break;
		case 1:
			result = quotify(arg[0]);
			break;
		default:
			StringBuilder buf = new StringBuilder();
			for (String next : arg) {
				if (buf.length() > 0) {
					buf.append(' ');
				}
				buf.append(quotify(next));
			}
			result = buf.toString();
			break;
		}
		return result;
	}

	/**
	 * buf is null until an argument has begun, and quote holds the open quote character or 0. For
	 * example, a "b c" d splits into a, b c and d. A quote only opens at the start of an argument,
	 * so in ab"c the quote is kept literally. A "" pair yields an empty argument.
	 */
	public static String[] splitCommandLine(String args) {
		List<String> result = Lists.newArrayList();
		final int limit = args.length();
		StringBuilder buf = null;
		int quote = 0;
		boolean escape = false;
		for (int pos = 0; pos < limit; pos++) {
			char c = args.charAt(pos);
			switch (c) {
			case ' ':
			case '\t':
				if (escape || quote != 0) {
					if (buf == null) {
						buf = new StringBuilder();
					}
					buf.append(c);
					escape = false;
				} else if (buf != null) {
					result.add(buf.toString());
					buf = null;
				}
				break;
			case '"':
			case '\'':
				if (escape) {
					if (buf == null) {
						buf = new StringBuilder();
					}
					buf.append(c);
					escape = false;
				} else if (buf == null) {
					buf = new StringBuilder();
					quote = c;
				} else if (quote == c) {
					quote = 0;
				} else {
					buf.append(c);
				}
				break;
			// Two backslashes give one. A backslash before a quote or whitespace yields that
			// character alone, while before any other character it is kept. A trailing lone
			// backslash is dropped.
			case '\\':
				if (escape) {
					if (buf == null) {
						buf = new StringBuilder();
					}
					buf.append(c);
				}
				escape = !escape;
				break;
			default:
				if (buf == null) {
					buf = new StringBuilder();
				}
				if (escape) {
					buf.append('\\');
					escape = false;
				}
				buf.append(c);
				break;
			}
		}
		if (buf != null) {
			result.add(buf.toString());
			buf = null;
		}
		return Iterables.toArray(result, String.class);
	}

	public static String quotify(String string) {
		int len = string.length();
		String result;
		if (len == 0) {
			result = "\"\"";
		} else {
			result = string;
			// Quotes only when a space, tab, newline or double quote occurs. Double quotes,
			// backslashes and newlines are then escaped, while tabs are copied as-is. For example,
			// say "hi" becomes "say \"hi\"". The inner loop runs i up to len, so the outer loop
			// ends once quoting is done.
			for (int i = 0; i < len; i++) {
				char c = string.charAt(i);
				switch (c) {
				case ' ':
				case '\n':
				case '\t':
				case '"':
					// Only dealing with short strings, could be optimized.
					int inc = Math.min(len / 2 + 1, 31);
					StringBuilder buf = new StringBuilder(len + inc);
					buf.append('"');
					buf.append(string.substring(0, i));
					for (; i < len; i++) {
						c = string.charAt(i);
						switch (c) {
						case '"':
							buf.append("\\\"");
							break;
						case '\\':
							buf.append("\\\\");
							break;
						case '\n':
							buf.append("\\n");
							break;
						default:
							buf.append(c);
							break;
						}
					}
					buf.append('"');
					result = buf.toString();
					break;
				default:
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Null, blank or one-character input comes back unchanged. Inner escapes are left as they are,
	 * so "'a'" becomes a.
	 */
	public static String unquote(String s) {
		String result = s;
		if (!isBlank(s) && s.length() >= 2) {
			char init = s.charAt(0);
			switch (init) {
			case '\'':
			case '"':
				if (s.charAt(s.length() - 1) == init) {
					result = s.substring(1, s.length() - 1);
				}
				break;
			default:
				break;
			}
		}
		return result;
	}
}
