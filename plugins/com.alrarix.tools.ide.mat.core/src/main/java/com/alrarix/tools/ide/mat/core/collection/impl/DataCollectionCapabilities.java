/*
 * Records three dump capabilities as "true"/"false" strings in a Properties object and reads them
 * back by string comparison; detaching is never supported.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.IDataCollectionCapabilities;

import java.util.Properties;

public class DataCollectionCapabilities implements
		IDataCollectionCapabilities {
	Properties fProperties = new Properties();
	
	public DataCollectionCapabilities(boolean canDumpTrace, boolean canDumpLeaks, boolean canDumpSnapshots) {
		fProperties.put("canDumpTrace", Boolean.toString(canDumpTrace)); //$NON-NLS-1$
		fProperties.put("canDumpLeaks", Boolean.toString(canDumpLeaks)); //$NON-NLS-1$
		fProperties.put("canDumpSnapshots", Boolean.toString(canDumpSnapshots)); //$NON-NLS-1$
	}

	/**
	 * This is the live object, so edits made through it change the can* answers.
	 */
	public Properties getProperties() {
		return fProperties;
	}

	public boolean canDumpLeaks() {
		// Only the exact string "true" counts. A missing key, or any other value, including a
		// Boolean object put through getProperties, reads as false.
		if ( Boolean.toString(true).equals(fProperties.get("canDumpLeaks"))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	public boolean canDumpTrace() {
		if ( Boolean.toString(true).equals(fProperties.get("canDumpTrace"))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	public boolean canDumpSnapshots() {
		if ( Boolean.toString(true).equals(fProperties.get("canDumpSnapshots"))) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	public boolean canDetach() {
		return false;
	}	
}
