/*
 * Holds the NTO-specific data collection settings of a launch configuration: a memory library,
 * error, trace and event file paths, three flags and a data collection id. readConfig lets the
 * base class read its attributes first, then loads these attributes with fixed defaults into
 * protected fields that the getters return unchanged. getWorkingCopy pairs a working copy of the
 * same launch configuration with this object in an NTOLaunchDataCollectionOptionsWorkingCopy.
 * equals adds these settings to the base comparison.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.impl.LaunchDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Qnx-specific launch data collection options.
 * 
 */
public class NTOLaunchDataCollectionOptions extends
		LaunchDataCollectionOptions implements INTODataCollectionOptions {

	/**
	 * Constructor for NTOLaunchDataCollectionOptions.
	 * Reads options from the specified launch configuration.
	 * 
	 * @param config a launch configuration specifying options
	 */
	public NTOLaunchDataCollectionOptions(ILaunchConfiguration config)
			throws CoreException {
		super(config);
	}

	/**
	 * Attempts to read options from a launch configuration.
	 * 
	 * @param config
	 * @throws CoreException
	 */
	protected void readConfig(ILaunchConfiguration config) throws CoreException {
		// The base attributes are read before the NTO ones, so a CoreException from the base read
		// leaves these fields untouched. When an attribute is absent, the second argument is used.
		// Trace and event files share the same default path, so a configuration that stores
		// neither reports the same file for both.
		super.readConfig(config);
		fMallocLib = config.getAttribute(ATTR_MALLOC_LIB, "librcheck.so");
		fErrorFile = config.getAttribute(ATTR_ERROR_FILE, "/dev/null");
		fTraceFile = config.getAttribute(ATTR_TRACE_FILE, "/tmp/traces.rmat");
		fEventFile = config.getAttribute(ATTR_EVENT_FILE, "/tmp/traces.rmat");
		fControlThreadEnabled = config.getAttribute(ATTR_CONTROL_THREAD, true);
		fDebugOutputEnabled = config.getAttribute(ATTR_DEBUG_OUTPUT, false);
		fUseDLaddr = config.getAttribute(ATTR_USE_DLADDR, false);
		fDataCollectionId = config.getAttribute(ATTR_DATACOLLECTION_ID, DEFAULT_DATACOLLECTION_ID);
	}
	
	/**
	 * Creates a working copy.
	 */
	public IDataCollectionOptionsWorkingCopy getWorkingCopy()
			throws DataCollectionException {
		try {
			// Both the launch configuration working copy and this object are handed over. A
			// CoreException from getWorkingCopy is wrapped in DataCollectionException, so callers
			// deal only with the collection layer's exception type.
			return new NTOLaunchDataCollectionOptionsWorkingCopy(
					getLaunchConfiguration().getWorkingCopy(), this);
		} catch (CoreException e) {
			throw new DataCollectionException(e);
		}
	}

	protected String fMallocLib;
	protected String fErrorFile;
	protected String fTraceFile;
	protected String fEventFile;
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
		return fEventFile;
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
		// Identity short-circuits. Otherwise the base settings must match first. The NTO settings
		// are compared only when the other object implements INTODataCollectionOptions, so against
		// any other options type the result is the base comparison alone. The booleans are checked
		// before the strings, and the first mismatch returns false.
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
				if(!equalsOrBothNull(qOptions.getEventFile(), fEventFile)) return false;				
				if(!equalsOrBothNull(qOptions.getDataCollectionId(), fDataCollectionId)) return false;				
			}
		}
		
		return equ;
	}

	/**
	 * Null-tolerant comparison: (null, null) gives true. ("a", null) gives "a".equals(null), which
	 * is false, and (null, "a") also ends in "a".equals(null), so false. In every other case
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
