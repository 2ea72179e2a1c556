/*
 * Holds one extracted value with its key, type code and format hint, and turns it into display
 * text. getFormattedString switches on the type code: 3 is a list whose entries are formatted
 * recursively, 2 is a number shaped by the format hint, 1 is a string, and any other code uses
 * toString. toString goes through the same path.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.formatting.IDataStringFormatter;
import com.alrarix.tools.utils.Fmt;

import java.util.List;

/**
 * Basic data class for representing the extracted data.
 * 
 */
public class DataResult extends DataDefinition implements IDataResult, IDataStringFormatter {
	
	final Object fData;
	final short fFormatHint;
	
	public DataResult(String name, int type, Object data, int formatHint) {
		super(name, type);
		fData = data;
		// Both type and hint are narrowed to short, so values outside short range do not survive.
		fFormatHint = (short) formatHint;
	}

	public DataResult(String name, int type, Object data) {
		this(name, type, data, 0);
	}

	/**
	 * These convenience constructors give numbers type 2 and strings type 1, with hint 0, which
	 * prints numbers in decimal.
	 */
	public DataResult(String name, int data) {
		this(name, 2, new Integer(data), 0);
	}
	
	public DataResult(String name, long data) {
		this(name, 2, new Long(data), 0);
	}
	
	public DataResult(String name, String data) {
		this(name, 1, data, 0);
	}
	
	public final Object getData() {
		return fData;
	}

	public final int getFormatHint() {
		return fFormatHint;
	}

	public final String getFormattedString() {
		return getFormattedString(fData, fFormatHint, fType);
	}
	
	public final String getFormattedString(Object data, short formatHint, int type) {
		switch (type) {
			case 3: // list
				StringBuilder result = new StringBuilder();
				// Each entry keeps the outer format hint but uses its own type. Entries are joined
				// with single spaces, and an empty list gives "".
				for (IDataDefinition.DataListEntry entry : (List<IDataDefinition.DataListEntry>) data) {
                    if ( result.length() > 0 ) {
                        result.append(" ");
                    }
					result.append(getFormattedString(entry.getData(), formatHint, entry.getType()));                    
				}
				return result.toString();
				
			case 2: // number
				Number n = (Number) data;
				switch (formatHint) {
					case 2: // hex
                        if (n instanceof Integer) {
                            return Fmt.toHex(8, n.intValue());
                        } else {
                            // A Long 255 gives "0xff" with no padding, while an Integer goes
                            // through Fmt.toHex instead.
                            return "0x" + Long.toHexString(n.longValue());
                        }
					case 3: // octal
						// For 8 this gives "010".
						return "0" + Long.toOctalString(n.longValue());
					case 4: // binary
						return Long.toBinaryString(n.longValue());
					case 5: // character values, lowest byte first
						// Bytes are taken lowest first, so 0x4241 yields 0x41, 0x42 and six zero
						// bytes. These are decoded with the platform charset into "AB" followed by
						// the zero bytes as characters.
						long l = n.longValue();
						byte[] bytes = new byte[8];
						for (int i = 0; i < bytes.length; ++i) {
						    bytes[i] = (byte) ((l >> (i * 8)) & 0xFF);
						}
						return new String(bytes);
					default:
						return n.toString();
				}
				
			case 1: // string
				return (String) data;
			
			default:
				return data.toString();
		}
	}
    
    public String toString() {
        return getFormattedString();
    }
}
