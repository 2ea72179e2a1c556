/*
 * Edits a set of data-collection options held in fields and writes them back into an Eclipse
 * Preferences object. The setters change only the fields. isDirty compares each stored preference
 * with the current getter value. doSave copies the fields into the preferences through
 * savePreferences and, when asked, calls the subclass's store. revertToOriginal and copyFrom
 * reload the fields from another options object through initFrom. Bins counters are kept as a
 * single comma-separated string and compared without regard to order.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.Preferences;

public abstract class PreferencesDataCollectionOptionsWorkingCopy extends PreferencesDataCollectionOptions implements IDataCollectionOptionsWorkingCopy {

	/**
	 * The options this working copy was made from; revertToOriginal reloads the fields from it.
	 */
	protected IDataCollectionOptions fOriginal;
	protected PreferencesDataCollectionOptionsWorkingCopy(Preferences preferences, IDataCollectionOptions options ) {
		super(preferences);
		fOriginal = options;
	}

    /**
     * Writes the same sixteen settings that isDirty compares. It must run before store so that
     * store sees the edited values.
     */
    protected void savePreferences(Preferences config) {
        config.setValue(ATTR_ERROR_DETECTION, fErrorDetectionEnabled);
    	config.setValue(ATTR_VERIFY_STRMEM_FUNC, fVerifyStrParamEnabled);
    	config.setValue(ATTR_BOUNDS_CHECKING, fBoundsCheckingEnabled);
    	config.setValue(ATTR_HEAP_CHECKING, fHeapCheckingEnabled);
    	config.setValue(ATTR_ERROR_ACTION, fErrorAction);
    	config.setValue(ATTR_ERROR_BACKTRACE_DEPTH, fErrorBacktraceDepth);
    	config.setValue(ATTR_AUTO_LEAK_CHECK_INTERVAL, fLeakPollingInterval);
    	config.setValue(ATTR_DUMP_LEAKS_ON_EXIT, fDumpLeaksOnExit );

    	config.setValue( ATTR_TRACING, fTracingEnabled );
    	config.setValue(ATTR_ALLOC_BACKTRACE_DEPTH, fAllocBacktraceDepth);
    	config.setValue( ATTR_TRACING_MIN_SIZE, fTracingMinSize);
    	config.setValue( ATTR_TRACING_MAX_SIZE, fTracingMaxSize);
    	config.setValue( ATTR_TRACING_POLLING_INTERVAL, fTracingPollingInterval);
    	
    	config.setValue( ATTR_SNAPSHOT, fSnapshotEnabled );
    	config.setValue( ATTR_SNAPSHOT_POLLING_INTERVAL, fSnaphotPollingInterval);
    	// The counters are joined with commas, so {8, 16, 32} becomes "8,16,32". A null or empty
    	// array writes null instead.
    	if ( fBinsCounters != null && fBinsCounters.length>0 ) {
    		StringBuffer sb = new StringBuffer();
    		for(int i=0;i<fBinsCounters.length;i++) {
    			if ( i != 0) sb.append(",");
    			sb.append(fBinsCounters[i]);
    		}
        	config.setValue( ATTR_SNAPSHOT_BINS_COUNTERS, sb.toString() );
    	} else {
        	config.setValue( ATTR_SNAPSHOT_BINS_COUNTERS, null );
    	}
    	

    }

	public boolean isWorkingCopy() {
		return true;
	}

	/**
	 * Returns true at the first setting whose stored value differs from the matching getter.
	 * Booleans and ints are read directly with getBoolean and getInt.
	 */
	public boolean isDirty() {
		Preferences config = getPreferences();
		
    	boolean errorDetectionEnabled = config.getBoolean(ATTR_ERROR_DETECTION);
		if ( errorDetectionEnabled != isErrorDetectionEnabled() ) return true;

    	boolean verifyStrParamEnabled = config.getBoolean(ATTR_VERIFY_STRMEM_FUNC);
		if ( verifyStrParamEnabled != isVerifyStrParamEnabled() ) return true;
    	boolean boundsCheckingEnabled = config.getBoolean(ATTR_BOUNDS_CHECKING);
		if ( boundsCheckingEnabled != isBoundsCheckingEnabled() ) return true;
    	boolean heapCheckingEnabled = config.getBoolean(ATTR_HEAP_CHECKING);
		if ( heapCheckingEnabled != isHeapCheckingEnabled() ) return true;

    	int errorAction = config.getInt(ATTR_ERROR_ACTION);
		if ( errorAction != getErrorAction() ) return true;
    	int errorBacktraceDepth = config.getInt(ATTR_ERROR_BACKTRACE_DEPTH);
		if ( errorBacktraceDepth != getErrorBacktraceDepth() ) return true;

    	boolean dumpLeaksOnExit = config.getBoolean(ATTR_DUMP_LEAKS_ON_EXIT);
		if ( dumpLeaksOnExit != isDumpLeaksOnExitEnabled() ) return true;
    	int leakPollingInterval = config.getInt(ATTR_AUTO_LEAK_CHECK_INTERVAL);
		if ( leakPollingInterval != getLeakPollingInterval() ) return true;
		
    	boolean tracingEnabled = config.getBoolean(ATTR_TRACING);
		if ( tracingEnabled != isTracingEnabled() ) return true;
    	int tracingMaxSize = config.getInt(ATTR_TRACING_MAX_SIZE);
		if ( tracingMaxSize != getMaxAllocationTracingSize() ) return true;
    	int tracingMinSize = config.getInt(ATTR_TRACING_MIN_SIZE);
		if ( tracingMinSize != getMinAllocationTracingSize() ) return true;
		
    	int allocBacktraceDepth = config.getInt(ATTR_ALLOC_BACKTRACE_DEPTH);
		if ( allocBacktraceDepth != getAllocationBacktraceDepth() ) return true;
		
    	int tracingPollingInterval = config.getInt(ATTR_TRACING_POLLING_INTERVAL);
		if ( tracingPollingInterval != getTracingPollingInterval() ) return true;

    	boolean snapshotEnabled = config.getBoolean(ATTR_SNAPSHOT);
		if ( snapshotEnabled != isSnapshotEnabled() ) return true;

    	int snapshotPollingInterval = config.getInt(ATTR_SNAPSHOT_POLLING_INTERVAL);
		if ( snapshotPollingInterval != getSnapshotPollingInterval() ) return true;

    	// The stored string is split on commas and empty pieces are dropped. A null string
    	// therefore means no counters, and so does an empty one, since "" splits into a single
    	// empty piece.
    	String binsList = config.getString(ATTR_SNAPSHOT_BINS_COUNTERS );
    	String [] bStrings = (String[]) null;
    	if ( binsList != null ) {
    		bStrings = binsList.split(",");
    		ArrayList list = new ArrayList(bStrings.length);
    		for(int i=0; i< bStrings.length;i++) {
    			if ( bStrings[i] != null && bStrings[i].length()>0 ) {
    				list.add( bStrings[i] );
    			}
    		}
    		bStrings = new String[ list.size() ];
    		list.toArray(bStrings);
    	} else {
    		bStrings = new String[0];
    	}
    	int [] bins = getBinsCounters();
    	if ( bins == null ) 
    		bins = new int[0];
		// Both sides are turned into strings and sorted lexically, so order does not matter but
		// repeats do. Stored "16,8" against {8, 16} sorts both to "16","8" and counts as clean.
		// Stored "8,8" against {8} differs in length and counts as dirty.
		if ( bins.length != bStrings.length ) return true;
		String [] binStrings = new String[ bins.length ];
		for(int i=0; i< bins.length; i++) binStrings[i] = Integer.toString( bins[i] );
		Arrays.sort(binStrings);
		Arrays.sort(bStrings);
    	for(int i=0; i< bins.length; i++) {
    		String bin = bStrings[i];
    		if ( !bin.equals( binStrings[i] ) )
    			return true;
    	}
    	
		return false;
	}

	public IDataCollectionOptions getOriginal() {
		return fOriginal;
	}

	public void revertToOriginal() {
		initFrom( fOriginal );
	}

	public void copyFrom(IDataCollectionOptions options) {
		initFrom( options );
	}
	
	/**
	 * Saves only when isDirty reports a change. With write false, the Preferences object is
	 * updated but store is not called. An IOException from store is rethrown wrapped in a
	 * DataCollectionException. The method returns this working copy in every case.
	 */
	public IDataCollectionOptions doSave(boolean write) throws DataCollectionException {
		if ( isDirty() ) {
			Preferences wcConfig = getPreferences();
			savePreferences( wcConfig );
			if ( write ) {
				try {
					store();
				} catch (IOException e) {
					throw new DataCollectionException(e);
				}
			}
		}
		return this;
	}

	/**
	 * Persists the preferences. Subclasses supply it, and doSave calls it after savePreferences.
	 */
	protected abstract void store() throws IOException;

	/**
	 * Like every setter below, this changes only the in-memory value; nothing reaches Preferences
	 * until doSave runs.
	 */
	public void enableErrorDetection(boolean enabled) {
		fErrorDetectionEnabled = enabled;
	}

	public void enableVerifyStrParam(boolean enabled) {
		fVerifyStrParamEnabled = enabled;
	}

	public void enableHeapChecking(boolean enabled) {
		fHeapCheckingEnabled = enabled;
	}

	public void enableBoundsChecking(boolean enabled) {
		fBoundsCheckingEnabled = enabled;
	}


	public void setErrorAction(int action) {
		fErrorAction = action;
	}

	public void setErrorBacktraceDepth(int depth) {
		fErrorBacktraceDepth = depth;
	}

	public void setLeakPollingInterval(int interval) {
		fLeakPollingInterval = interval;		
	}

	public void enableDumpLeaksOnExit(boolean enabled) {
		fDumpLeaksOnExit = enabled;
	}

	public void enableTracing(boolean enabled) {
		fTracingEnabled = enabled;
	}

	public void setMinAllocationTrace(int min) {
		fTracingMinSize = min;
	}

	public void setMaxAllocationTrace(int max) {
		fTracingMaxSize = max;
	}

	public void setTracingPollingInterval(int polling) {
		fTracingPollingInterval = polling;
	}

	public void setAllocationBacktraceDepth(int depth) {
		fAllocBacktraceDepth = depth;
	}

	public void enableSnapshot(boolean enabled) {
		fSnapshotEnabled = enabled;
	}

	public void setSnapshotPollingInterval(int polling) {
		fSnaphotPollingInterval = polling;
	}

	/**
	 * Keeps the caller's array reference rather than a copy, so later changes to that array show
	 * up in savePreferences and isDirty.
	 */
	public void setBinsCounters(int[] bins) {
		fBinsCounters = bins;
	}

	public void setBinarySearchPaths(ISearchFolder[] paths) {
		fBinarySearchPaths = paths;
	}
}
