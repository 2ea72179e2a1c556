package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;

import java.util.Arrays;
import java.util.Properties;

/**
 * Base implementation of IDataCollectionOptions interface.
 * This class provides the behavior used by main option objects
 * and working copies. 
 */
public abstract class DataCollectionOptions implements IDataCollectionOptions {

	/**
	 * General properties for the option monitor. This can be used to store
	 * extra, monitor specific parameters without using the general API
	 * 
	 * @see #getProperties()
	 */
	protected Properties fProperties;
    /**  Set to false to disable all error detection features. */
    protected boolean fErrorDetectionEnabled;
    /**  Enable verification of string parameters. */
    protected boolean fVerifyStrParamEnabled;
	/**  Enable bounds checking. */
    protected boolean fBoundsCheckingEnabled;
    /**  Enable verification of allocation parameters. */
	protected boolean fVerifyAllocParamEnabled;
    /**  Enable heap checking. */
	protected boolean fHeapCheckingEnabled;
	/**  The action to take when an error occurs. */
	protected int fErrorAction;
	/**  Number of backtrace levels shown for an error. */
	protected int fErrorBacktraceDepth;
	/**  Enable tracing of memory allocations and deallocations. */
	protected boolean fTracingEnabled;
	/**  The minimum allocation size to be traced. */
	protected int fTracingMinSize;
	/**  The maximum allocation size to be traced. */
    protected int fTracingMaxSize;
    /**  Number of backtrace levels shown for an allocation. */
    protected int fAllocBacktraceDepth;
    /**  Polling interval while allocation tracing is active. */
    protected int fTracingPollingInterval;
	/**  Polling interval for leak detection. */
    protected int fLeakPollingInterval;
	/**  Set to true to dump detected memory leaks on exit. */
    protected boolean fDumpLeaksOnExit;
    /**  Enable snapshots. */
    protected boolean fSnapshotEnabled;
    /**  Polling interval for snapshots. */
    protected int fSnaphotPollingInterval;
    /**  Sets the allocation sizes to be counted in bins. */
    protected int[] fBinsCounters;
    /**  List of search paths for binary files. */
    protected ISearchFolder[] fBinarySearchPaths;
        
    /**
     * Default constructor.
     * Initialize all properties to default values.
     */
    protected DataCollectionOptions() {
		// Search paths start as an empty array, not null. Bin counters stay null, and equals
		// treats null as an empty array.
		fProperties = new Properties();
    	fBinarySearchPaths = new ISearchFolder[0];        
    }

    /**
     * Constructor that initialize data from existing options object
     * @param initFrom - existing options object
     */
    protected DataCollectionOptions(IDataCollectionOptions initFrom) {
    	// this() runs first so fProperties exists even when initFrom is null. In that case every
    	// other option keeps its Java default (false, 0 or null), and the search paths stay an
    	// empty array.
    	this();
    	if ( initFrom != null )
    		initFrom( initFrom );
    }
    
    /**
     * This method is called by subclass and working copy to make a copy of "options"
     */
    protected void initFrom( IDataCollectionOptions options ) {
    	// options must not be null. Arrays are taken as the getters return them, with no copy made
    	// here. fProperties is left untouched, so properties are never copied from, or reverted
    	// to, another object.
    	fErrorDetectionEnabled = options.isErrorDetectionEnabled();
    	fVerifyStrParamEnabled = options.isVerifyStrParamEnabled();
    	fBoundsCheckingEnabled = options.isBoundsCheckingEnabled();
    	fVerifyAllocParamEnabled = options.isVerifyAllocParamEnabled();
    	fHeapCheckingEnabled = options.isHeapCheckingEnabled();
    	fErrorAction = options.getErrorAction();
    	fErrorBacktraceDepth = options.getErrorBacktraceDepth();
    	fTracingEnabled = options.isTracingEnabled();
    	fTracingMinSize = options.getMinAllocationTracingSize();
    	fTracingMaxSize = options.getMaxAllocationTracingSize();
    	fAllocBacktraceDepth = options.getAllocationBacktraceDepth();
    	fTracingPollingInterval = options.getTracingPollingInterval(); 
    	fLeakPollingInterval = options.getLeakPollingInterval();
    	fDumpLeaksOnExit = options.isDumpLeaksOnExitEnabled();
    	fSnapshotEnabled = options.isSnapshotEnabled();
     	fSnaphotPollingInterval = options.getSnapshotPollingInterval();
    	fBinsCounters = options.getBinsCounters();
		fBinarySearchPaths = options.getBinarySearchPaths();
    }
    
    
    public java.util.Properties getProperties() {
        return fProperties;
    }

    public boolean isWorkingCopy() {
        return false;
    }
	
	public abstract IDataCollectionOptionsWorkingCopy getWorkingCopy() throws DataCollectionException;

    public boolean isErrorDetectionEnabled() {
        return fErrorDetectionEnabled;
	}

    public boolean isVerifyStrParamEnabled() {
        return fVerifyStrParamEnabled;
    }

    public boolean isHeapCheckingEnabled() {
        return fHeapCheckingEnabled;
    }

    public boolean isBoundsCheckingEnabled() {
        return fBoundsCheckingEnabled;
    }

    public boolean isVerifyAllocParamEnabled() {
        return fVerifyAllocParamEnabled;
    }

	public int getErrorAction() {
		return fErrorAction;
	}

	public int getErrorBacktraceDepth() {
		return fErrorBacktraceDepth;
	}

	public boolean isTracingEnabled(){
		return fTracingEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getAllocationBacktraceDepth()
	 */
	public int getAllocationBacktraceDepth() {
		return fAllocBacktraceDepth;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getMinAllocationTracingSize()
	 */
	public int getMinAllocationTracingSize() {
		return fTracingMinSize;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getMaxAllocationTracingSize()
	 */
	public int getMaxAllocationTracingSize() {
		return fTracingMaxSize;
	}	

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getTracingPollingInterval()
	 */
	public int getTracingPollingInterval() {
		return fTracingPollingInterval;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#isDumpLeaksOnExitEnabled()
	 */
	public boolean isDumpLeaksOnExitEnabled() {
		return fDumpLeaksOnExit;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getLeakPollingInterval()
	 */
	public int getLeakPollingInterval() {
		return fLeakPollingInterval;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#isSnapshotEnabled()
	 */
	public boolean isSnapshotEnabled() {
		return fSnapshotEnabled;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getSnapshotPollingInterval()
	 */
	public int getSnapshotPollingInterval() {
		return fSnaphotPollingInterval;
	}	

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getBinsCounters()
	 */
	public int[] getBinsCounters() {
		return fBinsCounters;
	}	

    public ISearchFolder[] getBinarySearchPaths() {
        return fBinarySearchPaths;
    }

	/**
	 * Any IDataCollectionOptions implementation can compare equal, not only this class. A null
	 * argument returns false here instead of reaching the overload below.
	 */
	public boolean equals(Object options) {
		if (this == options) {
			return true;
		}
		if (options instanceof IDataCollectionOptions) {
			return equals((IDataCollectionOptions) options);
		}
		return false;
	}
	
    /**
     * Compares every option through the other object's getters; fProperties takes no part. other
     * must not be null unless the call comes through equals(Object).
     */
    public boolean equals( IDataCollectionOptions other) {
		if (this == other) return true;

		boolean equ = true;
		
		if ( other.isErrorDetectionEnabled() != fErrorDetectionEnabled) return false;
		if ( other.isVerifyStrParamEnabled() != fVerifyStrParamEnabled ) return false;
		if ( other.isBoundsCheckingEnabled() != fBoundsCheckingEnabled ) return false;
		if ( other.isVerifyAllocParamEnabled() != fVerifyAllocParamEnabled ) return false;
		if ( other.isHeapCheckingEnabled() != fHeapCheckingEnabled ) return false;
		if ( other.getErrorAction() != fErrorAction ) return false;
		if ( other.getErrorBacktraceDepth() != fErrorBacktraceDepth ) return false;
		if ( other.getLeakPollingInterval() != fLeakPollingInterval ) return false;
		if ( other.isDumpLeaksOnExitEnabled() != fDumpLeaksOnExit ) return false;
		if ( other.isTracingEnabled() != fTracingEnabled ) return false;
		if ( other.getMinAllocationTracingSize() != fTracingMinSize ) return false;
		if ( other.getMaxAllocationTracingSize() != fTracingMaxSize ) return false;
		if ( other.getAllocationBacktraceDepth() != fAllocBacktraceDepth ) return false;
		if ( other.getTracingPollingInterval() != fTracingPollingInterval ) return false; 
		if ( other.isSnapshotEnabled() != fSnapshotEnabled ) return false;
		if ( other.getSnapshotPollingInterval() != fSnaphotPollingInterval ) return false;
		// bin counters are compared regardless of order
		int[] a1 = other.getBinsCounters();
		// A null bin array counts as empty, so null and a zero-length array compare equal.
		if ( a1 == null ) a1 = new int[0]; 
		int[] a2 = fBinsCounters;
		if ( a2 == null ) a2 = new int[0];
		if ( a1.length != a2.length ) return false;
		// Sorting happens on copies, so neither object's stored bin array is reordered.
		a1 = a1.clone();
		a2 = a2.clone();
		Arrays.sort( a1 );
		Arrays.sort( a2 );
		if ( !Arrays.equals(a1, a2) ) return false;
		
		// Search paths compare by position and element equals, so order matters. A null array
		// never equals an empty one.
		if ( !Arrays.equals(other.getBinarySearchPaths(), fBinarySearchPaths ) ) return false;
		
		return equ;
    }
}
