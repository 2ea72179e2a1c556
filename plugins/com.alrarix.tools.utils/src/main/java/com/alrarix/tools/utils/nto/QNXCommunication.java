/*
 * Names communication event codes 0 to 11 and gives a data-format string for each code. toString
 * looks a code up in parallel id and name arrays, and getDataFormat picks a fixed layout with a
 * switch statement.
 */
package com.alrarix.tools.utils.nto;

public class QNXCommunication {

	public static final int CLASS_ID = 0x07;
	public static final String CLASS_NAME = "Communication";
	
	public static final int SEND_MESSAGE = 0;
	public static final int SEND_PULSE = 1;
	public static final int RECEIVE_MESSAGE = 2;
	public static final int RECEIVE_PULSE = 3;
	public static final int SIGEVENT_PULSE = 4;
	public static final int DISCONNECT_PULSE = 5;
	public static final int DEATH_PULSE = 6;
	public static final int UNBLOCK_PULSE = 7;
	public static final int QNET_UNBLOCK_PULSE = 8;
	public static final int SIGNAL = 9;
	public static final int REPLY = 10;
	public static final int ERROR = 11;
	
	/**
	 * Each id's position must match its name in communication_strings. The lookup goes by
	 * position, not by the id's value.
	 */
	public static int[] communication_ids = {
		SEND_MESSAGE, 
		SEND_PULSE,
		RECEIVE_MESSAGE,
		RECEIVE_PULSE,
		SIGEVENT_PULSE,
		DISCONNECT_PULSE,
		DEATH_PULSE,
		UNBLOCK_PULSE,
		QNET_UNBLOCK_PULSE,
		SIGNAL,
		REPLY,
		ERROR,
	};
	public static String communication_strings[] = {
		"Send Message", 
		"Send Pulse",
		"Receive Message",
		"Receive Pulse",
		"Sigevent Pulse",
		"Disconnect Pulse",
		"Death Pulse",
		"Unblock Pulse",
		"QNet Unblock Pulse",
		"Signal",
		"Reply",
		"Error"
	};
	
	/**
	 * Returns the name at the index of the first matching id. For example 8 gives "QNet Unblock
	 * Pulse", and an id that is not listed gives "Unknown".
	 */
	public static String toString(int id) {
		for (int i = 0; i < communication_ids.length; ++i) {
			if (communication_ids[i] == id) {
				if (i < communication_strings.length) {
					return communication_strings[i];
				} else {
					break;
				}
			}
		}
		return "Unknown";
	}

	/**
	 * Each token is a % letter followed by a field name. Pulse events use an scoid field and
	 * message events use rcvid. Codes outside the listed constants return null, so callers must
	 * check for it.
	 */
	public static String getDataFormat(int eventId) {
		switch (eventId) {
		case SEND_MESSAGE:
			return "%Xrcvid %Dpid";
		case SEND_PULSE:
			return "%Xscoid %Dpid";
		case RECEIVE_MESSAGE:
			return "%Xrcvid %Dpid";
		case RECEIVE_PULSE:
			return "%Xscoid %Dpid";
		case SIGEVENT_PULSE:
			return "%Xscoid %Dpid";
		case DISCONNECT_PULSE:
			return "%Xscoid %Dpid";
		case DEATH_PULSE:
			return "%Xscoid %Dpid";
		case UNBLOCK_PULSE:
			return "%Xscoid %Dpid";
		case QNET_UNBLOCK_PULSE:
			return "%Xscoid %Dpid";
		case SIGNAL:
			return "%Dsigno %Dcode";
		case REPLY:
			return "%Dtid %Dpid";
		case ERROR:
			return "%Dtid %Dpid";
		default:
			return null;
		}
	}
}
