package com.alrarix.tools.utils;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.FormattableFlags;
import java.util.Formatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Useful string-oriented functions, mostly for string translation scenarios.
 * 
 */
public class StringUtil {
	public static final String NEWLINE = System.getProperty("line.separator");

	private StringUtil() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNonEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * Whitespace means what String.trim removes, which is characters up to U+0020.
	 */
	public static boolean isBlank(final String s) {
		return s == null || s.length() == 0 || s.trim().length() == 0;
	}

	public static String safeBlank(final String s) {
		return isBlank(s) ? "" : s;
	}

	public static String preferNull(final String s) {
		return isBlank(s) ? null : s;
	}

	public static boolean isNonBlank(final String s) {
		return s != null && s.length() > 0 && s.trim().length() > 0;
	}

	public static String safeTrim(final String s) {
		return s == null ? s : s.trim();
	}

	/**
	 * Changes an arbitrary string (used, for example, in an XSD tag) to a valid
	 * Java identifier by replacing non-identifier characters with '_'
	 */
	public static String toValidJavaIdentifier(String string) {
		// Null or empty input throws. A leading non-start character gets an underscore prefix:
		// "9a-b" gives "_9a_b".
		int max = string.length();
		if (max == 0)
			throw new IllegalArgumentException("empty string");
		StringBuilder result = new StringBuilder(max + 1);
		char c = string.charAt(0);
		if (Character.isJavaIdentifierStart(c))
			result.append(c);
		else {
			result.append('_');
			if (Character.isJavaIdentifierPart(c))
				result.append(c);
		}
		for (int i = 1; i < max; ++i) {
			c = string.charAt(i);
			result.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		return result.toString();
	}

	/**
	 * Converts an XML name into a valid Java identifer, if possible. Unlike
	 * toValidJavaIdentifier(), hyphens are dropped and the letter after a
	 * hyphen is made upper case.
	 * 
	 * @param xmlName
	 *            An identifier name from some schema, or similar. The name
	 *            consists of symbol/identifier characters (in the Unicode
	 *            sense), plus hyphens that may be used as intraword
	 *            delimiters for compound names.
	 * @return A string that is a valid name in Java.
	 */
	public static String xmlToJavaName(String xmlName) {
		// "my-elem-name" gives "myElemName". Repeated hyphens act as one. A hyphen before a
		// non-letter is just dropped, so "a-1" gives "a1". A leading hyphen becomes "_".
		int max = xmlName.length();
		if (max == 0)
			throw new IllegalArgumentException("empty string");
		StringBuilder result = new StringBuilder(max + 1);
		char c = xmlName.charAt(0);
		if (Character.isJavaIdentifierStart(c))
			result.append(c);
		else {
			result.append('_');
			if (Character.isJavaIdentifierPart(c))
				result.append(c);
		}
		boolean nextToUpper = false;
		for (int i = 1; i < max; ++i) {
			c = xmlName.charAt(i);
			if (nextToUpper && Character.isLetter(c)) {
				nextToUpper = false;
				result.append(Character.toUpperCase(c));
			} else if (c == '-')
				nextToUpper = true;
			else {
				nextToUpper = false;
				result.append(Character.isJavaIdentifierPart(c) ? c : '_');
			}
		}
		return result.toString();
	}

	public static final void formatTo(String self, Formatter formatter,
			int flags, int width, int precision) {
		// Builds a spec such as "%-10.3s" from LEFT_JUSTIFY, width 10 and precision 3. A negative
		// width or precision means unspecified and is left out.
		final StringBuilder buf = new StringBuilder(23); // 23 -> %.<width
															// digits>.<width
															// digits>s
		buf.append("%"); //$NON-NLS-1$
		if ((flags & FormattableFlags.LEFT_JUSTIFY) != 0)
			buf.append("-"); //$NON-NLS-1$
		if (width >= 0)
			buf.append(width);
		if (precision >= 0)
			buf.append(".").append(precision); //$NON-NLS-1$
		if ((flags & FormattableFlags.UPPERCASE) != 0)
			buf.append("S"); //$NON-NLS-1$
		else
			buf.append("s"); //$NON-NLS-1$
		formatter.format(buf.toString(), self);
	}

	/**
	 * Formats an array of strings as a single line command string, suitable for
	 * processing by a command line processor. The arguments are joined
	 * together with spaces. Any embedded quotes are escaped, as well as
	 * newlines. Spaces or embedded quotes force escaping the entire argument. An
	 * empty argument is represented as |""|; no arguments give an empty string.
	 * 
	 * @param arg
	 *            An array of zero or more strings to be joined into a single
	 *            command.
	 * @return A legal command for the implied platform
	 */
	public static String buildCommandLine(final String... arg) {
		String result;
		switch (arg.length) {
		case 0:
			result = ""; //$NON-NLS-1$
			break;
		case 1:
			result = quotify(arg[0]);
			break;
		default:
			StringBuilder buf = new StringBuilder();
			for (String next : arg) {
				// quotify never returns an empty string, so each argument after the first is
				// preceded by exactly one space.
				if (buf.length() > 0)
					buf.append(' ');
				buf.append(quotify(next));
			}
			result = buf.toString();
		}
		return result;
	}

	/**
	 * Splits a command line into an equvalent array of arguments. Whitespace
	 * characters (space and tab) with nothing after a backslash are delimiters.
	 * A backslash may also quote a delimiter as an argument character. Pairs of
	 * double-quote or single-quote characters form a token which allows embedded
	 * spaces, etc.
	 * 
	 * @param args
	 *            Arguments as they would appear to the shell.
	 * @return A non-null array (possibly empty) of arguments.
	 */
	public static String[] splitCommandLine(final String args) {
		// Example: a "b c" d\ e gives [a, b c, d e]. A quote opens only at the start of a token,
		// and an unterminated quote keeps its text as the last token.
		final List<String> result = Lists.newArrayList();
		StringBuilder buf = null;
		final int limit = args.length();
		int quote = 0;
		boolean escape = false;
		for (int pos = 0; pos < limit; ++pos) {
			final char c = args.charAt(pos);
			switch (c) {
			case '\\':
				if (escape) {
					if (buf == null)
						buf = new StringBuilder();
					buf.append(c);
				}
				// Two backslashes give one literal backslash. A lone trailing backslash is
				// dropped.
				escape = !escape;
				break;
			case '"':
			case '\'':
				if (escape) {
					if (buf == null)
						buf = new StringBuilder();
					buf.append(c);
					escape = false;
				} else if (buf == null) { // opening quote
					buf = new StringBuilder();
					quote = c;
				} else if (quote == c) // closing quote
					quote = 0;
				else
					// embedded opposite quote
					buf.append(c);
				break;
			case ' ':
			case '\t':
				// Inside quotes or after a backslash, whitespace is part of the token.
				if (escape || quote != 0) {
					if (buf == null)
						buf = new StringBuilder();
					buf.append(c);
					escape = false;
				} else if (buf != null) {
					result.add(buf.toString());
					buf = null;
				}
				break;
			default:
				if (buf == null)
					buf = new StringBuilder();
				if (escape) {
					// A backslash before an ordinary character is kept, so C:\dir stays intact.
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

	/**
	 * Adds quotes and backslashes to support shells on the local host
	 * platform.
	 * 
	 * @param string
	 *            Argument string to be quoted for use in building command
	 *            lines.
	 * @return A possibly-quoted form of the argument.
	 */
	public static String quotify(final String string) {
		// Only space, tab, newline and double quote force quoting. Backslashes are then escaped,
		// and single quotes pass through unchanged. say "hi" becomes "say \"hi\"".
		int len = string.length();
		String result;
		if (len == 0)
			result = "\"\""; //$NON-NLS-1$
		else {
			result = string;
			for (int i = 0; i < len; ++i) {
				char c = string.charAt(i);
				switch (c) {
				case ' ':
				case '\t':
				case '\n':
				case '\"':
					// Extra capacity for the quotes and escapes, capped at 31. The builder grows
					// if more is needed.
					final int inc = Math.min(len / 2 + 1, 31);
					StringBuilder buf = new StringBuilder(len + inc);
					buf.append('"');
					buf.append(string.substring(0, i));
					// Consumes the rest of the string, which also ends the outer loop after the
					// break.
					for (; i < len; ++i) {
						c = string.charAt(i);
						switch (c) {
						case '"':
							buf.append("\\\"");
							break;
						case '\n':
							buf.append("\\n");
							break;
						case '\\':
							buf.append("\\\\");
							break;
						default:
							buf.append(c);
						}
					}
					buf.append('"');
					result = buf.toString();
					break;
				}
			}
		}
		return result;
	}

	public static String unquote(String s) {
		String result = s;
		// Removes one matching pair of ' or ", so 'a' gives a. Mismatched ends or a single
		// character are returned unchanged.
		if (!StringUtil.isBlank(s) && s.length() >= 2) {
			switch (s.charAt(0)) {
			case '"':
			case '\'':
				if (s.charAt(s.length() - 1) == s.charAt(0))
					result = s.substring(1, s.length() - 1);
				break;
			}
		}
		return result;
	}
	
	public static String toFirstUpper(String s) {
		String result = s;
		// Null and blank strings are returned unchanged.
		if (!StringUtil.isBlank(s) && !Character.isUpperCase(s.charAt(0)))
			result = new StringBuilder(s.length()).append(
					Character.toUpperCase(s.charAt(0))).append(s, 1, s.length())
					.toString();
		return result;
	}
	
	public static int indexOfRegex(String s, String regex) {
	    // The pattern is compiled on every call. Returns the start of the first match, or -1 if
	    // there is none.
	    Pattern p = Pattern.compile(regex);
	    Matcher m = p.matcher(s);
	    return (m.find())? m.start(): -1;
	}

}
