/*
 * Splits a command-line string into arguments in a single pass, using a state machine over its
 * characters. Whitespace separates arguments. Double quotes allow backslash escapes, single quotes
 * take their contents literally, and a backslash outside quotes keeps the next character as is.
 */
package com.alrarix.tools.ide.qde.core;

import java.util.ArrayList;

public class CommandLineUtil {

	public static String[] argumentsToArray(String s) {
		// Null is treated as empty, which gives a zero-length array.
		if(s == null)
			s = ""; //$NON-NLS-1$
		s = s.trim();
		char[] chars = s.toCharArray();
		ArrayList aList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		final int READY = 0;
		final int INSTRING1 = 1;
		final int INSTRING2 = 2;
		final int INTEXT = 5;
		final int ESCAPE = 3;
		final int ESCAPESTRING1 = 4;
		int state = READY;
		// Example: for a "b c" d\ e, the space ends "a", the quoted run collects "b c" including
		// its space, and the escaped space joins "d e", giving ["a", "b c", "d e"].
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			switch (state) {
			case INSTRING1:
				switch (c) {
				case '\\':
					state = ESCAPESTRING1;
					break;
				case '\"':
					state = INTEXT;
					break;
				default:
					sb.append(c);
				}
				break;
			case ESCAPESTRING1:
				switch (c) {
				case '\\':
				case '\"':
					sb.append(c);
					break;
				// Inside double quotes only \\, \" and \n are translated, so \t stays as a
				// backslash followed by t.
				case 'n':
					sb.append("\n"); //$NON-NLS-1$
					break;
				default:
					sb.append('\\');
					sb.append(c);
				}
				state = INSTRING1;
				break;
			case INSTRING2:
				switch (c) {
				case '\'':
					state = INTEXT;
					break;
				default:
					sb.append(c);
				}
				break;
			case ESCAPE:
				sb.append(c);
				state = INTEXT;
				break;
			case INTEXT:
			case READY:
				if (Character.isWhitespace(c)) {
					// Runs of whitespace between arguments add no empty entries.
					if (state == READY)
						break;
					state = READY;
					String s2 = sb.toString();
					sb = new StringBuffer();
					aList.add(s2);
					break;
				}
				switch (c) {
				case '\\':
					state = ESCAPE;
					break;
				case '\'':
					state = INSTRING2;
					break;
				case '\"':
					state = INSTRING1;
					break;
				default:
					state = INTEXT;
					sb.append(c);
				}
				break;
			}
		}
		// A quote left open still yields its collected text. A bare "" produces an empty argument,
		// because the state has left READY.
		if (state != READY)
			aList.add(sb.toString());
		String [] sArray = new String[aList.size()];
		sArray = (String[]) aList.toArray(sArray);
		return sArray;
	}
}
