package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core;

/**
 * Data Definition class for use in data extractors.
 * 
 */
public class DataDefinition implements IDataDefinition {

	final String fName;
	final short fType;
	
	public DataDefinition(String name, int type) {
		fName = name;
		// The type is stored as a short, so values outside that range wrap.
		fType = (short) type;
	}
	
	public final String getKey() {
		return fName;
	}

	public final int getType() {
		return fType;
	}

}
