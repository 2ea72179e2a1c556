package com.alrarix.tools.ide.systembuilder.model.util;

/** A collection of random string utilities. */
public class StringUtil {
	private StringUtil() {
		// cannot instantiate
	}
	
	
	/**
	 * Removes the augmented braces around the given string. A string must both begin and end with a 
	 * brace to count. They do no count when they are embedded in the middle of a string somewhere.
	 * If the string contains a line break, everything up to and including the first line break is removed too.
	 * @param as String
	 * @return String
	 */
	public static String unbrace(String as)
	{
		String result = as;
		
		if (as != null) {
			int lenMinus1 = as.length()-1;
			
			// Needs at least two characters, so a lone "{" or "}" is left alone. For example, "{}"
			// becomes "".
			if (lenMinus1 > 0 && as.charAt(0) == '{' && as.charAt(lenMinus1) == '}') {
				// With a line break, everything through the first one is dropped and the text
				// before the closing brace is kept. For example, "{\nabc\n}" becomes "abc\n".
				int newline = as.indexOf('\n');
				
				if (newline >= 0)
					result = result.substring(newline+1, lenMinus1);
				else
					result = as.substring(1, lenMinus1);
			}
		}
		
		return result;
	}
	
	
	/**
	 * <p>
	 *		Surrounds the given string with a pair of braces, i.e., 
	 *		curly braces.
	 * </p>
	 * 
	 * @param as
	 *		The string to be surrounded by braces.
	 * @return
	 *		A string that starts with a left curly brace and ends with
	 * 		a right curly brace. If the given string already starts
	 * 		with a left curly brace, the same string is returned. If the 
	 * 		given string is <b>null</b>, the result string will contain
	 * 		two braces with only line breaks in between.
	 */
	public static String brace(String as) {
		String result = as;
		
		// Only the leading brace is checked. A string such as "{abc" is returned unchanged,
		// without a closing brace.
		if (as == null || !as.startsWith("{")) {
			StringBuilder buf = new StringBuilder();
			buf.append("{").append(com.alrarix.tools.utils.StringUtil.NEWLINE);
			
			if (as != null)
				buf.append(as);
			
			// Avoids a doubled line break before the closing brace when the text already ends with
			// one.
			if (as == null || !as.endsWith(com.alrarix.tools.utils.StringUtil.NEWLINE))
				buf.append(com.alrarix.tools.utils.StringUtil.NEWLINE);
			buf.append("}");
		
			result = buf.toString();
		}
	
		return	result;
	}
	
	/**
	 * Surrounds a string with double quotes unless it is already quoted or consists only of
	 * Java identifier characters and the characters - . * / : ; \ and ,
	 * @param input
	 * @return String
	 */
	public static String quote(String input) {
		String result = input;
		
		// Only a leading quote marks a string as already quoted. A null input is returned as is,
		// and so is an empty one, because the loop never runs.
		if (result != null && ! result.startsWith("\"")) 
		{
			boolean isOK = true;
			for (int i=0, count=result.length(); isOK && i < count; i++) {
				char ch = result.charAt(i);

				switch(ch)
				{
				case '-':
				case '.':
				case '*':
				case '/':
				case ':':
				case ';':
				case '\\':
				case ',':
					break;

				default:
					// Any other character forces quoting. For example, a space turns a b into "a
					// b", while src/x.c stays bare.
					isOK = Character.isJavaIdentifierPart(ch);
					break;
				}
			}
			
			if (!isOK)
				result = new StringBuilder().append('"').append(result).append('"').toString();
		}
		
		return result;
	}
	
}
