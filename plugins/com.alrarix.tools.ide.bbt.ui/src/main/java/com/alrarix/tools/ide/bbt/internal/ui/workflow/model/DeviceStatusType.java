package com.alrarix.tools.ide.bbt.internal.ui.workflow.model;

/**
 * 
 * The DeviceStatusType enumeration defines the possible device states to be
 * verified.
 * 
 */
public enum DeviceStatusType {
	HEADER, // Used for headers.
	CONNECTION, // Network connection to device
	PASSWORD, // User name and password
	API_LEVEL,
	DEBUG_TOKEN,
	DEBUG_SYMBOLS;

	@Override
	public String toString() {
		// These are the display labels. A constant added without a case here shows as "Undefined".
		switch (this) {
		case HEADER:
			return "Header";
		case CONNECTION:
			return "Connection";
		case PASSWORD:
			return "Password";
		case API_LEVEL:
			return "API Level";
		case DEBUG_TOKEN:
			return "Debug Token";
		case DEBUG_SYMBOLS:
			return "Debug Symbols";
		}
		return "Undefined";
	}
}
