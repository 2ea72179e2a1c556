/*
 * Editable copy of the NTO launch settings, backed by a launch configuration working copy. Values
 * come either from another options object through initFrom or from the configuration through
 * readConfig. They live in protected fields that the setters change, and saveConfig writes them
 * back after the base attributes. isDirty compares the fields with what the configuration
 * currently stores, using the same defaults as readConfig, and getWorkingCopy returns this object
 * itself rather than a new copy.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.impl.LaunchDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class NTOLaunchDataCollectionOptionsWorkingCopy extends
		LaunchDataCollectionOptionsWorkingCopy implements
		INTODataCollectionOptionsWorkingCopy {

	/**
	 * Constructor for NTOLaunchDataCollectionOptionsWorkingCopy.
	 * 
	 * @param config
	 * @param options
	 */
	public NTOLaunchDataCollectionOptionsWorkingCopy(
			ILaunchConfigurationWorkingCopy config, IDataCollectionOptions options) {
		super(config, options);
	}
	
	/**
	 * Initializes internal values.
	 * 
	 * @param options
	 */
	protected void initFrom(IDataCollectionOptions options) {
		// The base settings are copied first. The NTO fields are copied only when options
		// implements INTODataCollectionOptions; for any other type they keep what they already
		// hold, which is null and false unless something assigned them earlier.
		super.initFrom(options);
		if(options instanceof INTODataCollectionOptions) {
			INTODataCollectionOptions qOptions = (INTODataCollectionOptions)options;
			fMallocLib = qOptions.getMemoryLibrary();
			fErrorFile = qOptions.getErrorFile();
			fTraceFile = qOptions.getTraceFile();
			fLeaksFile = qOptions.getEventFile();
			fControlThreadEnabled = qOptions.isControlThreadEnabled();
			fDebugOutputEnabled = qOptions.isDebugOutputEnabled();
			fUseDLAddr = qOptions.useDLAddr();
			fDataCollectionId = qOptions.getDataCollectionId();
		}
	}
	
	/**
	 * Attempts to read options from a launch configuration.
	 * 
	 * @param config
	 * @throws CoreException
	 */
	protected void readConfig(ILaunchConfiguration config) throws CoreException {
		super.readConfig(config);
		// These defaults must stay identical to those in NTOLaunchDataCollectionOptions.readConfig
		// and in isDirty below. If they differed, a configuration without these attributes would
		// read back differently in the two classes, and isDirty would report changes nobody made.
		fMallocLib = config.getAttribute(ATTR_MALLOC_LIB, "librcheck.so");
		fErrorFile = config.getAttribute(ATTR_ERROR_FILE, "/dev/null");
		fTraceFile = config.getAttribute(ATTR_TRACE_FILE, "/tmp/traces.rmat");
		fLeaksFile = config.getAttribute(ATTR_EVENT_FILE, "/tmp/traces.rmat");
		fControlThreadEnabled = config.getAttribute(ATTR_CONTROL_THREAD, true);
		fDebugOutputEnabled = config.getAttribute(ATTR_DEBUG_OUTPUT, false);
		fUseDLAddr = config.getAttribute(ATTR_USE_DLADDR, false);
		fDataCollectionId = config.getAttribute(ATTR_DATACOLLECTION_ID, DEFAULT_DATACOLLECTION_ID);
	}
	
	/**
	 * Saves options to the specified launch configuration.
	 * 
	 * @param config launch configuration to save to.
	 */
	protected void saveConfig(ILaunchConfigurationWorkingCopy config) {
		// The base attributes are written first. Each NTO field is then written under the same key
		// that readConfig and isDirty read it from.
		super.saveConfig(config);
		config.setAttribute(ATTR_MALLOC_LIB, fMallocLib);
		config.setAttribute(ATTR_ERROR_FILE, fErrorFile);
		config.setAttribute(ATTR_TRACE_FILE, fTraceFile);
		config.setAttribute(ATTR_EVENT_FILE, fLeaksFile);
		config.setAttribute(ATTR_CONTROL_THREAD, fControlThreadEnabled);
		config.setAttribute(ATTR_DEBUG_OUTPUT, fDebugOutputEnabled);
		config.setAttribute(ATTR_USE_DLADDR, fUseDLAddr);		
		config.setAttribute(ATTR_DATACOLLECTION_ID, fDataCollectionId);
	}
	
	/**
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getWorkingCopy()
	 */
	public IDataCollectionOptionsWorkingCopy getWorkingCopy()
			throws DataCollectionException {
		// Already editable, so the same instance is returned; edits made through the result change
		// this object.
		return this;
	}
	protected String fMallocLib;
	protected String fErrorFile;
	protected String fTraceFile;
	/**
	 * Backs getEventFile and setEventFile and is written under ATTR_EVENT_FILE.
	 */
	protected String fLeaksFile;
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
		return fLeaksFile;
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
		fLeaksFile = filename;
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
		// The base state is asked first; if it is already dirty, the NTO attributes are not read
		// at all. Otherwise each stored attribute is read with the readConfig defaults and
		// compared through its getter with the current field, and the first difference returns
		// true. Example: the configuration has no ATTR_CONTROL_THREAD and the control thread is
		// still enabled, so the stored value defaults to true, matches, and the check moves on.
		// After enableControlThread(false), the same check returns true.
		boolean dirty = super.isDirty();
		if(!dirty) {
			try {
				ILaunchConfiguration config = getLaunchConfiguration();
				
				// Strings go through equalsOrBothNull because a setter may have stored null. With
				// a stored "librcheck.so" and a field set to null, "librcheck.so".equals(null) is
				// false and the copy reports dirty.
				String mallocLib = config.getAttribute(ATTR_MALLOC_LIB, "librcheck.so");
				if(!equalsOrBothNull(mallocLib, getMemoryLibrary())) {
					return true;
				}
				
				String errorFile = config.getAttribute(ATTR_ERROR_FILE, "/dev/null");
				if(!equalsOrBothNull(errorFile, getErrorFile())) {
					return true;
				}
				
				String traceFile = config.getAttribute(ATTR_TRACE_FILE, "/tmp/traces.rmat");
				if(!equalsOrBothNull(traceFile, getTraceFile())) {
					return true;
				}
				
				String leaksFile = config.getAttribute(ATTR_EVENT_FILE, "/tmp/traces.rmat");
				if(!equalsOrBothNull(leaksFile, getEventFile())) {
					return true;
				}
				
				boolean controlThreadEnabled = config.getAttribute(ATTR_CONTROL_THREAD, true);
				if(controlThreadEnabled != isControlThreadEnabled()) {
					return true;
				}
				
				boolean debugOutputEnabled = config.getAttribute(ATTR_DEBUG_OUTPUT, false);
				if(debugOutputEnabled != isDebugOutputEnabled()) {
					return true;
				}
					
				boolean useDllAddr = config.getAttribute(ATTR_USE_DLADDR, false);
				if(useDllAddr != useDLAddr()) {
					return true;
				}
				
				String id = config.getAttribute(ATTR_DATACOLLECTION_ID, DEFAULT_DATACOLLECTION_ID);
				if(!equalsOrBothNull(id, getDataCollectionId())) {
					return true;
				}
			} catch (CoreException ce) {
				// configuration could not be read; keep the inherited state
			}
		}
		// Reached when the base is dirty, when every NTO attribute matches, or when reading the
		// configuration failed. In the last two cases the value is false.
		return dirty;
	}
	
	/**
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#equals(com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions)
	 */
	public boolean equals(IDataCollectionOptions options) {
		// Identity comes first, then the base settings, then the NTO settings only when options
		// implements INTODataCollectionOptions. Comparing against an
		// NTOLaunchDataCollectionOptions object works because both classes expose the same getters
		// through that interface.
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
				if(!equalsOrBothNull(qOptions.getEventFile(), fLeaksFile)) return false;				
				if(!equalsOrBothNull(qOptions.getDataCollectionId(), fDataCollectionId)) return false;				
			}
		}
		
		return equ;
	}

	/**
	 * Same null handling as the options class: two nulls are equal, exactly one null is unequal,
	 * and otherwise first.equals(second) decides.
	 */
	public static boolean equalsOrBothNull(Object first, Object second) {
		if(first == null && second == null) return true;
		if(first != null)
			return first.equals(second);
		else
			return second.equals(first);
	}
}
