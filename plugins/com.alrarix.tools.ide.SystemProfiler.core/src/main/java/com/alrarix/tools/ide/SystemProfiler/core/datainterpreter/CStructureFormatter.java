/*
 * Converts between a C-like struct declaration and the percent format string used by
 * StringFormatDataExtractor. getByteOffsetTypedDataResult parses the members between the braces
 * into ByteOffsetTypedDataResult blocks with running byte offsets.
 * convertStructureToFormattedString then hands those blocks to
 * StringFormatDataExtractor.createFormatString. convertFormattedStringToStructure goes the other
 * way with a regular expression, so struct and format string can be round-tripped for the five
 * member types handled here.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CStructureFormatter {
	/**
	 * Zero-length result for any parse error; an empty struct body also yields a zero-length
	 * array, so callers cannot tell the two apart by length.
	 */
	static ByteOffsetTypedDataResult[] FAILURE = new ByteOffsetTypedDataResult[0];

	public static char UNSIGNED_IDENTIFIER = 'u';

	public static String INT8 = "int8_t";
	public static String INT16 = "int16_t";
	public static String INT32 = "int32_t";
	public static String INT64 = "int64_t";
	public static String CHAR = "char";
	
	public static String MEMBER_DELIMITER = ";";
	
	/**
	 * Members are split on ';' and laid out in order with no padding, each offset being the sum of
	 * the widths before it. For example, { uint32_t pid; char name[16]; int16_t v[2]; } yields pid
	 * at 0 (4 bytes, unsigned), name at 4 as one 16-byte char block, v[0] at 20 and v[1] at 22. An
	 * unsupported type fails the whole structure, while a blank member stops parsing and keeps
	 * what was already collected.
	 */
	public static ByteOffsetTypedDataResult [] getByteOffsetTypedDataResult(String structureString) {
		int s = structureString.indexOf('{');
		int e = structureString.lastIndexOf('}');
		if (s == -1 || e == -1) {
			return FAILURE;
		}

		StringTokenizer tokenizer = new StringTokenizer (structureString.substring(s+1, e), MEMBER_DELIMITER, false);
		ArrayList dataBlockList = new ArrayList(tokenizer.countTokens());

		short byteOffset = 0;
		while (tokenizer.hasMoreTokens()){
			String entry = tokenizer.nextToken().trim ();
			int firstIndex = 0;
			// The type is everything before the first whitespace, so a pointer must be written as
			// char *name; char* name gives the type char*, which matches nothing and fails.
			for (firstIndex = 0;firstIndex<entry.length() && !Character.isWhitespace(entry.charAt(firstIndex)); ++ firstIndex);
			if ( (firstIndex >= entry.length()) ) {
				break;
			}
			boolean isCharPtr = false;
			String type = entry.substring(0, firstIndex).trim();
			// A leading 'u' marks the member unsigned and is stripped before the case-insensitive
			// type match; every other member is signed.
			boolean isUnsigned = type.charAt(0) == UNSIGNED_IDENTIFIER;
			if (isUnsigned) {
				type = type.substring(1);
			}
			int objectSize;
			int objectFormatHint = 0;
			if (type.equalsIgnoreCase(INT8)) {
				objectSize = 1;
				// Format hint 5 is the char hint ('c' in the format string), which keeps an int8_t
				// apart from a plain char on the way back.
				objectFormatHint = 5;
			} else if (type.equalsIgnoreCase(INT16)) {
				objectSize = 2;
			} else if (type.equalsIgnoreCase(INT32)) {
				objectSize = 4;
			} else if (type.equalsIgnoreCase(INT64)) {
				objectSize = 8;
			} else if (type.equalsIgnoreCase(CHAR)) {
				objectSize = 1;
				int ptr;
				// Skips blanks after char; if a '*' follows, the name starts after it and the
				// member becomes a variable length string with length 0.
				for (ptr = firstIndex; ptr <  entry.length() && Character.isWhitespace(entry.charAt(ptr)); ++ ptr);
				if (ptr < entry.length()) {
					if (entry.charAt(ptr) == '*') {
						firstIndex = ptr;
						isCharPtr = true;
					}
				}
			} else { 
				// we don't handle most cases
				return FAILURE;
			}
			
			int secondIndex = entry.lastIndexOf("[");
			String keyName;
			int objectLength;
			if (secondIndex == -1) {
				keyName = entry.substring(firstIndex + 1).trim();
				// create a string
				objectLength = isCharPtr ? 0 : 1;
			} else {
				keyName = entry.substring(firstIndex + 1, secondIndex).trim();
				// process array count
				int nameIndex = firstIndex;
				firstIndex = secondIndex;
				secondIndex = entry.indexOf("]", firstIndex+1);
				try {
					// Integer.decode also accepts hex such as [0x10]; an empty or unclosed bracket
					// throws and falls back to a single element.
					objectLength = Integer.decode(entry.substring(firstIndex+1, secondIndex).trim());
				} catch (Exception e1) {
					objectLength = 1;
					keyName = entry.substring(nameIndex + 1, firstIndex).trim();
				}
			}
			// no array needed for these two cases
			if (objectLength == 1 || (objectSize == 1 && objectFormatHint == 0)) {
				ByteOffsetTypedDataResult block = new ByteOffsetTypedDataResult(keyName, objectSize, objectLength, !isUnsigned, objectFormatHint, byteOffset);
				dataBlockList.add(block);
				// Once a variable length string is seen every later block gets offset -1;
				// StringFormatDataExtractor.getDataResult then finds their position by walking the
				// earlier blocks.
				if (objectLength == 0) {
					// variable length string: the offsets of the
					// following members can no longer be known
					byteOffset = -1;
				} else {
					if (byteOffset != -1) {
						byteOffset += (objectSize * objectLength);
					}
				}
			} else {
				for (int i = 0; i < objectLength; ++ i) {
					ByteOffsetTypedDataResult block = new ByteOffsetTypedDataResult(keyName + "[" + i + "]", objectSize, 1, !isUnsigned, objectFormatHint, byteOffset);
					dataBlockList.add(block);
					if (byteOffset != -1) {
						byteOffset += objectSize; 
					}
				}
			}
		};
		
		return (ByteOffsetTypedDataResult []) dataBlockList.toArray(new ByteOffsetTypedDataResult[dataBlockList.size()]);
	}
	
	/**
	 * Round trip example: the struct above becomes %4u1 pid %1s16 name %2s2 v, because
	 * createFormatString collapses v[0] and v[1] back into one entry; a failed parse gives an
	 * empty string.
	 */
	public static String convertStructureToFormattedString (String structureString) {
		ByteOffsetTypedDataResult [] dataBlocks = getByteOffsetTypedDataResult (structureString);
		return StringFormatDataExtractor.createFormatString(dataBlocks);
	}
	
	public static String convertFormattedStringToStructure(String formatString, String delimiter) {
		StringBuffer buffer = new StringBuffer();
		
		buffer.append("struct {");
		buffer.append(delimiter);
        // Groups: 1 size, 2 s or u, 3 element count, 4 optional hint letter, 5 name. Only the c,
        // d, h, o and b hints are accepted, which covers every letter createFormatString emits;
        // any block that does not match makes the whole call return null.
        Pattern pattern = Pattern.compile("^(\\d+)([su])(\\d+)([cdhob])?\\s+(\\w.*\\w*)\\s*$");
		StringTokenizer tokenizer = new StringTokenizer (formatString, "%");
		while (tokenizer.hasMoreTokens()){
			String formatBlock = tokenizer.nextToken();
            Matcher m = pattern.matcher(formatBlock);
            if (!m.matches()) {
                return null; // failure
            }
            int size = Integer.decode(m.group(1)); 
            boolean unsigned = m.group(2).charAt(0) == UNSIGNED_IDENTIFIER;
            int length =  Integer.decode(m.group(3)); 
            int formatHint = 0;
            // Only the char hint is kept, since it alone decides between char and int8_t; d, h, o
            // and b fall back to no hint.
            if( m.group(4) != null)
            {
	            switch (m.group(4).charAt(0)) {
	                case 'c': formatHint = 5; break;
	            }
            }
            String name = m.group(5);
            // Plain char carries no 'u' prefix even when unsigned, so a %1u16 entry comes back as
            // a signed char array.
            if (unsigned && !(size == 1 && formatHint == 0)) {
            	buffer.append(UNSIGNED_IDENTIFIER);
            }
            switch (size) {
            case 1: 
            	if (formatHint == 0) {
                    buffer.append(CHAR);
            	} else {
                    buffer.append(INT8);
            	}
            	break;
            case 2: buffer.append(INT16); break;
            case 4: buffer.append(INT32); break;
            case 8: buffer.append(INT64); break;
            }
            buffer.append(" ");
            buffer.append(name);
            // A count of 0 is written as [0], which the structure parser reads back as a variable
            // length string just like char *name.
            if (length != 1) {
            	buffer.append("[");
            	buffer.append(length);
            	buffer.append("]");
            }
            buffer.append(delimiter);
		}
		buffer.append("}");
		return buffer.toString();
	}
}
