/*
 * Holds an editable set of collection options that starts as a field-by-field copy of an original
 * options object and keeps a reference to that original. The setters write the inherited fields
 * directly. isDirty compares the current fields with the original, and revertToOriginal and
 * copyFrom reload every field through the inherited initFrom. Saving is left to subclasses through
 * doSave.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;

/**
 * Base implementation of IDataCollectionOptionsWorkingCopy interface
 */
public abstract class DataCollectionOptionsWorkingCopy extends DataCollectionOptions implements IDataCollectionOptionsWorkingCopy {

	/**
	 * The options this copy was made from; it stays null when the no-argument constructor is used.
	 */
	protected IDataCollectionOptions fOriginal;
	
	/**
	 * Constructor for working copy without an original
	 */
	protected DataCollectionOptionsWorkingCopy() {
		super();
	}

	/**
	 * Constructor for working copy that created from existing collection options object
	 */
	protected DataCollectionOptionsWorkingCopy( IDataCollectionOptions options ) {
		super(options);
		// Kept after super(options) has copied the fields, so later dirty checks and reverts
		// compare against this same object.
		fOriginal = options;
	}

	public boolean isWorkingCopy() {
		return true;
	}

	public boolean isDirty() {
		// Dirty when the original no longer equals this copy; with a DataCollectionOptions
		// original, bin counters are compared regardless of order, so bins {8, 4} against {4, 8}
		// do not make the copy dirty.
		return !fOriginal.equals( this );
	}

	public IDataCollectionOptions getOriginal() {
		return fOriginal;
	}

	public void revertToOriginal() {
		// Overwrites every field, including bins and search paths, with the original's current
		// values.
		initFrom( fOriginal );
	}

	public void copyFrom(IDataCollectionOptions options) {
        // Unlike revertToOriginal, this leaves fOriginal unchanged, so isDirty still compares
        // against the first original.
        initFrom( options );
	}

    /**
     * Saves the changes. Must be implemented in subclass
     * 
     * @param force - if set to true, it will be saved even if it contains no changes
     * @return - the saved collection options
     * @throws DataCollectionException
     */
    public abstract IDataCollectionOptions doSave( boolean force ) throws DataCollectionException;
    
	public void enableErrorDetection(boolean value) {
		fErrorDetectionEnabled = value;
	}

	public void enableVerifyStrParam(boolean value) {
		fVerifyStrParamEnabled  = value;
	}

	public void enableHeapChecking(boolean value) {
		fHeapCheckingEnabled = value;
	}

	public void enableBoundsChecking(boolean value) {
		fBoundsCheckingEnabled = value;
	}

	public void enableVerifyAllocParam(boolean value) {
		fVerifyAllocParamEnabled = value;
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

	public void enableDumpLeaksOnExit(boolean value) {
		fDumpLeaksOnExit = value;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy#enableTracing(boolean)
	 */
	public void enableTracing(boolean value) {
		fTracingEnabled = value;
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
	
	public void enableSnapshot(boolean value) {
		fSnapshotEnabled = value;
	}
	
	public void setSnapshotPollingInterval(int polling) {
		fSnaphotPollingInterval = polling;
	} 
    
	public void setBinsCounters(int[] bins) {
		// The array is stored as given; equals treats a null array as an empty bin list.
		fBinsCounters = bins;
	} 
	
	public void setBinarySearchPaths(ISearchFolder[] paths) {
        fBinarySearchPaths = paths;
    }
}
