/*
 * Editable copy of the preference-based NTO settings. It starts from an INTODataCollectionOptions
 * object, copied through initFrom, or from the store through readPreferences. It holds the values
 * in protected fields that the setters change, and savePreferences writes them back after the base
 * values. isDirty compares the fields with what getPreferences currently holds, and getWorkingCopy
 * hands back this same instance.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.MATPreferencesDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy;

import org.eclipse.core.runtime.Preferences;

public class NTOPrefsDataCollectionOptionsWorkingCopy extends MATPreferencesDataCollectionOptionsWorkingCopy implements INTODataCollectionOptionsWorkingCopy {
	/**
	 * Constructor for NTOPrefsDataCollectionOptionsWorkingCopy.
	 * 
	 */
	public NTOPrefsDataCollectionOptionsWorkingCopy(INTODataCollectionOptions original) {
		// The parameter type requires the NTO interface, so the original carries every value that
		// initFrom copies.
		super(original);
	}

	/**
	 * Initializes internal values.
	 * 
	 * @param options
	 */
	protected void initFrom(IDataCollectionOptions options) {
		// Base values come first. The NTO fields are copied only for INTODataCollectionOptions
		// input; otherwise they keep whatever they already hold.
		super.initFrom(options);
		if(options instanceof INTODataCollectionOptions) {
			INTODataCollectionOptions qOptions = (INTODataCollectionOptions)options;
			fMallocLib = qOptions.getMemoryLibrary();
			fErrorFile = qOptions.getErrorFile();
			fTraceFile = qOptions.getTraceFile();
			fEventFile = qOptions.getEventFile();
			fControlThreadEnabled = qOptions.isControlThreadEnabled();
			fDebugOutputEnabled = qOptions.isDebugOutputEnabled();
			fUseDLAddr = qOptions.useDLAddr();
			fDataCollectionId = qOptions.getDataCollectionId();
		}
	}
	
	protected void readPreferences(Preferences config) {
		// Each key is read without an explicit default, so an unset key gives the store's default
		// for that key, the same value isDirty reads back later.
		super.readPreferences(config);
		fMallocLib = config.getString(ATTR_MALLOC_LIB);
		fErrorFile = config.getString(ATTR_ERROR_FILE);
		fTraceFile = config.getString(ATTR_TRACE_FILE);
		fEventFile = config.getString(ATTR_EVENT_FILE);
		fControlThreadEnabled = config.getBoolean(ATTR_CONTROL_THREAD);
		fDebugOutputEnabled = config.getBoolean(ATTR_DEBUG_OUTPUT);
		fUseDLAddr = config.getBoolean(ATTR_USE_DLADDR);
		fDataCollectionId = config.getString(ATTR_DATACOLLECTION_ID);
	}
	
	protected void savePreferences(Preferences config) {
		// The base values are saved first. Each NTO field is then saved under the key that
		// readPreferences and isDirty use for it.
		super.savePreferences(config);
		config.setValue(ATTR_MALLOC_LIB, fMallocLib);
		config.setValue(ATTR_ERROR_FILE, fErrorFile);
		config.setValue(ATTR_TRACE_FILE, fTraceFile);
		config.setValue(ATTR_EVENT_FILE, fEventFile);
		config.setValue(ATTR_CONTROL_THREAD, fControlThreadEnabled);
		config.setValue(ATTR_DEBUG_OUTPUT, fDebugOutputEnabled);
		config.setValue(ATTR_USE_DLADDR, fUseDLAddr);		
		config.setValue(ATTR_DATACOLLECTION_ID, fDataCollectionId);
	}
	
	/**
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getWorkingCopy()
	 */
	public IDataCollectionOptionsWorkingCopy getWorkingCopy()
			throws DataCollectionException {
		// Returns this instance; callers editing the result edit this working copy.
		return this;
	}
	protected String fMallocLib;
	protected String fErrorFile;
	protected String fTraceFile;
	/**
	 * Backs getEventFile and setEventFile and is saved under ATTR_EVENT_FILE.
	 */
	protected String fEventFile;
	protected boolean fControlThreadEnabled;
	protected boolean fDebugOutputEnabled;
	protected boolean fUseDLAddr;
	protected String fDataCollectionId;
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions#getMemoryLibrary()
	 */
	public String getMemoryLibrary() {
		return fMallocLib;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions#getErrorFile()
	 */
	public String getErrorFile() {
		return fErrorFile;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions#getTraceFile()
	 */
	public String getTraceFile() {
		return fTraceFile;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions#getEventFile()
	 */
	public String getEventFile() {
		return fEventFile;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy#setMemoryLibrary(java.lang.String)
	 */
	public void setMemoryLibrary(String library) {
		fMallocLib = library;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy#setErrorFile(java.lang.String)
	 */
	public void setErrorFile(String filename) {
		fErrorFile = filename;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy#setTraceFile(java.lang.String)
	 */
	public void setTraceFile(String filename) {
		fTraceFile = filename;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy#setEventFile(java.lang.String)
	 */
	public void setEventFile(String filename) {
		fEventFile = filename;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions#isControlThreadEnabled()
	 */
	public boolean isControlThreadEnabled() {
		return fControlThreadEnabled;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions#isDebugOutputEnabled()
	 */
	public boolean isDebugOutputEnabled() {
		return fDebugOutputEnabled;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions#useDLAddr()
	 */
	public boolean useDLAddr() {
		return fUseDLAddr;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy#enableControlThread(boolean)
	 */
	public void enableControlThread(boolean enabled) {
		fControlThreadEnabled = enabled;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy#enableDebugOutput(boolean)
	 */
	public void enableDebugOutput(boolean enabled) {
		fDebugOutputEnabled = enabled;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy#useDLAddr(boolean)
	 */
	public void useDLAddr(boolean use) {
		fUseDLAddr = use;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions#getDataCollectionId()
	 */
	public String getDataCollectionId() {
		return fDataCollectionId;
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy#setDataCollectionId(java.lang.String)
	 */
	public void setDataCollectionId(String id) {
		fDataCollectionId = id;
	}
	
	/**
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#isDirty()
	 */
	public boolean isDirty() {
		// The base state decides first. Only when it is clean are the NTO keys read from
		// getPreferences and compared with the fields, returning true at the first difference.
		// Example: the store holds false for ATTR_DEBUG_OUTPUT and the field is false, so that
		// check passes; after enableDebugOutput(true) it returns true. Unlike the launch variant,
		// these Preferences getters throw no checked exception, so there is no catch path.
		boolean dirty = super.isDirty();
		if(!dirty) {
			Preferences config = getPreferences();
			
			// String settings go through equalsOrBothNull, which tolerates a null field. After
			// setMemoryLibrary(null), for example, the stored string's equals(null) is false, so
			// the copy reports dirty.
			String mallocLib = config.getString(ATTR_MALLOC_LIB);
			if(!equalsOrBothNull(mallocLib, getMemoryLibrary())) {
				return true;
			}
			
			String errorFile = config.getString(ATTR_ERROR_FILE);
			if(!equalsOrBothNull(errorFile, getErrorFile())) {
				return true;
			}
			
			String traceFile = config.getString(ATTR_TRACE_FILE);
			if(!equalsOrBothNull(traceFile, getTraceFile())) {
				return true;
			}
			
			String eventFile = config.getString(ATTR_EVENT_FILE);
			if(!equalsOrBothNull(eventFile, getEventFile())) {
				return true;
			}
			
			boolean controlThreadEnabled = config.getBoolean(ATTR_CONTROL_THREAD);
			if(controlThreadEnabled != isControlThreadEnabled()) {
				return true;
			}
			
			boolean debugOutputEnabled = config.getBoolean(ATTR_DEBUG_OUTPUT);
			if(debugOutputEnabled != isDebugOutputEnabled()) {
				return true;
			}
				
			boolean useDllAddr = config.getBoolean(ATTR_USE_DLADDR);
			if(useDllAddr != useDLAddr()) {
				return true;
			}
			
			String id = config.getString(ATTR_DATACOLLECTION_ID);
			if(!equalsOrBothNull(id, getDataCollectionId())) {
				return true;
			}
		}
		// Reached only when the base state is dirty or every NTO value matches; the result is then
		// the base state.
		return dirty;
	}
	
	/**
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#equals(com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions)
	 */
	public boolean equals(IDataCollectionOptions options) {
		// Identity comes first, then the base settings, then the NTO fields only when options
		// implements INTODataCollectionOptions. Against any other type, the base result stands
		// alone.
		if(this == options) return true;
		
		boolean equ = super.equals(options);
		if (equ) {
			if(options instanceof INTODataCollectionOptions) {
				INTODataCollectionOptions qOptions = (INTODataCollectionOptions)options;
				if(qOptions.isControlThreadEnabled() != fControlThreadEnabled) return false;
				if(qOptions.isDebugOutputEnabled() != fDebugOutputEnabled) return false;
				if(qOptions.useDLAddr() != fUseDLAddr) return false;
				
				if(!equalsOrBothNull(qOptions.getMemoryLibrary(), fMallocLib)) return false;
				if(!equalsOrBothNull(qOptions.getErrorFile(), fErrorFile)) return false;
				if(!equalsOrBothNull(qOptions.getTraceFile(), fTraceFile)) return false;
				if(!equalsOrBothNull(qOptions.getEventFile(), fEventFile)) return false;				
				if(!equalsOrBothNull(qOptions.getDataCollectionId(), fDataCollectionId)) return false;				
			}
		}
		
		return equ;
	}

	/**
	 * Two nulls are equal. One null gives false through the other value's equals(null). Otherwise
	 * first.equals(second) decides.
	 */
	public static boolean equalsOrBothNull(Object first, Object second) {
		if(first == null && second == null) return true;
		if(first != null)
			return first.equals(second);
		else
			return second.equals(first);
	}
}
