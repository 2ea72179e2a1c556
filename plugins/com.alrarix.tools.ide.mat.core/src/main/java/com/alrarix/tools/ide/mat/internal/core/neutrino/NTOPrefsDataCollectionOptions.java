/*
 * Supplies the NTO data collection settings from an Eclipse Preferences store rather than a launch
 * configuration. readPreferences lets the base class read its values, then loads the NTO keys into
 * protected fields that the getters return; this class declares no setters. equals extends the
 * base comparison with these fields when the other object also implements
 * INTODataCollectionOptions.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.MATPreferencesDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;

import org.eclipse.core.runtime.Preferences;

/**
 * Data collection options for QNX based on preferences.
 * 
 */
public class NTOPrefsDataCollectionOptions extends MATPreferencesDataCollectionOptions implements INTODataCollectionOptions {
	protected void readPreferences(Preferences config) {
		// Unlike the launch configuration classes, no defaults are passed here. A key with no
		// explicit value yields the store's default for that key, so the default paths and flags
		// depend on how the preference defaults were set up.
		super.readPreferences(config);
		fMallocLib = config.getString(ATTR_MALLOC_LIB);
		fErrorFile = config.getString(ATTR_ERROR_FILE);
		fTraceFile = config.getString(ATTR_TRACE_FILE);
		fLeaksFile = config.getString(ATTR_EVENT_FILE);
		fControlThreadEnabled = config.getBoolean(ATTR_CONTROL_THREAD);
		fDebugOutputEnabled = config.getBoolean(ATTR_DEBUG_OUTPUT);
		fUseDLaddr = config.getBoolean(ATTR_USE_DLADDR);
		fDataCollectionId = config.getString(ATTR_DATACOLLECTION_ID);
	}
	
	protected String fMallocLib;
	protected String fErrorFile;
	protected String fTraceFile;
	protected String fLeaksFile;
	protected boolean fControlThreadEnabled;
	protected boolean fDebugOutputEnabled;
	protected boolean fUseDLaddr;
	protected String fDataCollectionId;
	
	public String getMemoryLibrary() {
		return fMallocLib;
	}

	public String getErrorFile() {
		return fErrorFile;
	}

	public String getTraceFile() {
		return fTraceFile;
	}

	public String getEventFile() {
		return fLeaksFile;
	}

	public boolean isControlThreadEnabled() {
		return fControlThreadEnabled;
	}

	public boolean isDebugOutputEnabled() {
		return fDebugOutputEnabled;
	}

	public boolean useDLAddr() {
		return fUseDLaddr;
	}
	
	public String getDataCollectionId() {
		return fDataCollectionId;
	}
	
	public boolean equals(IDataCollectionOptions options) {
		// Identity comes first, then the base settings, then the NTO settings when options
		// implements INTODataCollectionOptions; the first mismatch returns false.
		if(this == options) return true;
		
		boolean equ = super.equals(options);
		if (equ) {
			if(options instanceof INTODataCollectionOptions) {
				INTODataCollectionOptions qOptions = (INTODataCollectionOptions)options;
				if(qOptions.isControlThreadEnabled() != fControlThreadEnabled) return false;
				if(qOptions.isDebugOutputEnabled() != fDebugOutputEnabled) return false;
				if(qOptions.useDLAddr() != fUseDLaddr) return false;
				
				if(!equalsOrBothNull(qOptions.getMemoryLibrary(), fMallocLib)) return false;
				if(!equalsOrBothNull(qOptions.getErrorFile(), fErrorFile)) return false;
				if(!equalsOrBothNull(qOptions.getTraceFile(), fTraceFile)) return false;
				if(!equalsOrBothNull(qOptions.getEventFile(), fLeaksFile)) return false;				
				if(!equalsOrBothNull(qOptions.getDataCollectionId(), fDataCollectionId)) return false;				
			}
		}
		
		return equ;
	}

	/**
	 * (null, null) is true. With one null, the non-null side's equals(null) returns false.
	 * Otherwise first.equals(second) decides.
	 */
	public static boolean equalsOrBothNull(Object first, Object second) {
		if(first == null && second == null) return true;
		if(first != null)
			return first.equals(second);
		else
			return second.equals(first);
	}
}
