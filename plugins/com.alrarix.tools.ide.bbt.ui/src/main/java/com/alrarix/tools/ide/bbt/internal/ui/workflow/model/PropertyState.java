package com.alrarix.tools.ide.bbt.internal.ui.workflow.model;

/**
 * Class used to describe the state of an associated property.
 * 
 */
public class PropertyState {

	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------

	public static final int UNKNOWN = 0x00;
	/**
	 * Ids 0x00 to 0x04 mean the same thing for every property.
	 */
	public static final int OK = 0x01;
	public static final int PENDING = 0x02;
	public static final int NOT_REQUIRED = 0x03;
	public static final int IGNORED = 0x04;

	/**
	 * Ids from 0x0A up are property-specific and reuse the same values. 0x0A means not connected,
	 * incorrect password, incompatible API level, token not found or symbols not found, depending
	 * on which getter returned the state.
	 */
	public static final int INVALID = 0x0A;
	public static final int WARNING = 0x0B;

	public static final int CONNECTION_NOT_CONNECTED = 0x0A;

	public static final int PASSWORD_INCORRECT = 0x0A;
	public static final int PASSWORD_TOO_MANY_ATTEMPTS = 0x0B;

	public static final int API_LEVEL_INCOMPATIBLE = 0x0A;

	public static final int DEBUG_TOKEN_NOT_FOUND = 0x0A;
	public static final int DEBUG_TOKEN_EXPIRED = 0x0B;

	public static final int DEBUG_SYMBOLS_NOT_FOUND = 0x0A;

	/** Used to describe an unknown state */
	public static PropertyState UNKNOWN_STATE = new PropertyState(UNKNOWN, "Unknown", "");

	// ------------------------------------------------------------------------
	// Data members
	// ------------------------------------------------------------------------

	private int id; // State ID
	private String status; // State text
	private String message; // State message
	private String message2; // Optional State message

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	/**
	 * Empty constructor.
	 */
	public PropertyState() {
		// Same values as UNKNOWN_STATE but a separate instance, so compare states by id, not by
		// identity.
		id = UNKNOWN;
		status = "Unknown";
		message = "";
		message2 = "";
	}

	/**
	 * Construct a state.
	 * 
	 * @param newId
	 *            The id of the new state.
	 * @param newStatus
	 *            The status text of the new state.
	 * @param newMessage
	 *            The message of the new state.
	 */
	public PropertyState(int newId, String newStatus, String newMessage) {
		id = newId;
		status = newStatus;
		message = newMessage;
		// message2 defaults to an empty string here; the four-argument constructor stores whatever
		// it is given, including null.
		message2 = "";
	}

	/**
	 * Constructor with status message and a second optional message.
	 * 
	 * @param newId
	 *            The id of the new state.
	 * @param newStatus
	 *            The status text of the new state.
	 * @param newMessage
	 *            The message of the new state.
	 * @param message2
	 *            Optional message to be displayed in the status bar.
	 */
	public PropertyState(int newId, String newStatus, String newMessage, String message2) {
		this(newId, newStatus, newMessage);
		this.message2 = message2;
	}

	// ------------------------------------------------------------------------
	// Public getters
	// ------------------------------------------------------------------------

	/**
	 * Get the ID of the state object.
	 * 
	 * @return the ID of the state.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Get the status text of the state object.
	 * 
	 * @return The status text as a string
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Get the message associated with the state object.
	 * 
	 * @return The message associated with the state object.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Get the optional message associated with the state object.
	 * 
	 * @return The status message
	 */
	public String getMessage2() {
		return message2;
	}

	/**
	 * Test if the Property State is okay.
	 * 
	 * @return Return true is the Property State is okay.
	 */
	public boolean isOk() {
		// True only for OK; NOT_REQUIRED and IGNORED are separate ids and return false here.
		if (id == OK) {
			return true;
		}
		return false;
	}

	/**
	 * Test if the Property State is ignored.
	 * 
	 * @return Return true is the Property State is ignored.
	 */
	public boolean isIgnored() {
		if (id == IGNORED) {
			return true;
		}
		return false;
	}

	/**
	 * Test if the Property State is updating.
	 * 
	 * @return Return true is the Property State is updating.
	 */
	public boolean isUpdating() {
		if (id == PENDING) {
			return true;
		}
		return false;
	}

	/**
	 * Test if the Property State is Unknown.
	 * 
	 * @return Return true is the Property State is Unknown.
	 */
	public boolean isUnknown() {
		if (id == UNKNOWN) {
			return true;
		}
		return false;
	}

	/**
	 * Test if the Property State is NotRequired.
	 * 
	 * @return Return true is the Property State is Not Required.
	 */
	public boolean isNotRequired() {
		if (id == NOT_REQUIRED) {
			return true;
		}
		return false;
	}

	/**
	 * Test if the Property State is displaying a "not connected" state
	 * 
	 * @return true if it is
	 */
	public boolean isNotConnected() {
		// Only the id is checked, so any state with id 0x0A returns true, PASSWORD_INCORRECT
		// included. The result is meaningful only for a connection state.
		if (id == CONNECTION_NOT_CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a human readable representation of the property state.
	 * 
	 * @return The Property State in human readable format.
	 */
	public String toString() {
		// message2 is left out. Example: new PropertyState(OK, "OK", "Ready") gives "Id:1,
		// Status:OK, Message:Ready".
		String text = "";
		text += "Id:" + id;
		text += ", Status:" + status;
		text += ", Message:" + message;
		return text;
	}
}
