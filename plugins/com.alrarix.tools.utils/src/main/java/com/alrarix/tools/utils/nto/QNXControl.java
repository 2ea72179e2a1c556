/*
 * Names the two control event codes and gives each code's data-format string. Unknown codes give
 * "Unknown" or null.
 */
package com.alrarix.tools.utils.nto;

public class QNXControl {

	public static final int CLASS_ID = 0x01;
	public static final String CLASS_NAME = "Control Events";
	
	public static final int _CONTROL_TIME = 0x01;
	public static final int _CONTROL_BUFFER = 0x02;

	public static int[] control_ids = {
		_CONTROL_TIME,
		_CONTROL_BUFFER
	};
	public static String control_strings[] = {
		"Time",
		"Buffer"
	};

	public static String toString( int id ) {
		for ( int i = 0; i < control_ids.length; ++i ) {
			if ( control_ids[i] == id ) {
				if ( i < control_strings.length ) {
					return control_strings[i];
				} else
					break;
			}
		}
		return "Unknown";
	}

	/**
	 * Returns null for any code other than the two constants.
	 */
	public static String getDataFormat(int code) {
		switch (code) {
		case _CONTROL_TIME: 
			return "%Xmsb %Xlsb";
		case _CONTROL_BUFFER:
			return "%Dsequence_number %Devent_count";
		default:
			return null;
		}
	}

}
