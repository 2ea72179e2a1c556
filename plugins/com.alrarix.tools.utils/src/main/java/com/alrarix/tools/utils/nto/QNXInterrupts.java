/*
 * Names the interrupt entry and exit event codes 1 to 4 and gives each code's data-format string.
 * Lookups use parallel arrays and a switch statement.
 */
package com.alrarix.tools.utils.nto;

public class QNXInterrupts {
	public static final int CLASS_ID = 0x03;
	public static final String CLASS_NAME = "Interrupts";
	
	public static final int _ENTRY = 0x01;
	public static final int _EXIT = 0x02;
	public static final int _HANDLER_ENTRY = 0x03;
	public static final int _HANDLER_EXIT = 0x04;

	public static int[] interrupts_ids = {
		_ENTRY,
		_EXIT,
		_HANDLER_ENTRY,
		_HANDLER_EXIT
	};
	public static String interrupts_strings[] = {
		"Entry",
		"Exit",
		"Handler Entry",
		"Handler Exit"
	};

	/**
	 * Finds the id's position and returns the name there, so 3 gives "Handler Entry" and 0 gives
	 * "Unknown".
	 */
	public static String toString( int id ) {
		for ( int i = 0; i < interrupts_ids.length; ++i ) {
			if ( interrupts_ids[i] == id ) {
				if ( i < interrupts_strings.length ) {
					return interrupts_strings[i];
				} else
					break;
			}
		}
		return "Unknown";
	}

	/**
	 * Handler entry is the only format with a pid field. Codes that are not listed return null.
	 */
	public static String getDataFormat(int kindCode) {
		switch (kindCode) {
		case _ENTRY:
			return "%Xinterrupt %Xip";
		case _EXIT: 
			return "%Xinterrupt %Xflags";
		case _HANDLER_ENTRY:
			return "%Dpid %Xinterrupt %Xip %Xarea";
		case _HANDLER_EXIT:
			return "%Xinterrupt %Dsigev_notify";
		default:
			return null;
		}
	}


}
