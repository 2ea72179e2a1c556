/*
 * Collects the option keys for the malloc agent and default values for those options. Each key is
 * the core plugin's unique identifier plus a fixed suffix. The identifier comes from a method call
 * made when the interface is initialized, so the keys are not compile-time constants and cannot
 * serve as switch case labels. The interface extends IDataCollectionConstants, so any class
 * implementing it also sees those inherited constants.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionConstants;

/**
 * Constants used for invocation of Malloc Agent
 */
public interface IOptionsConstants extends IDataCollectionConstants {

	// format: <plugin-name>.<options-key>
	public static final String ATTR_ERROR_DETECTION = MATCorePlugin.getUniqueIdentifier() + ".errorDetection"; //$NON-NLS-1$
	/**
	 * Each key is the identifier followed by a literal suffix, so an identifier X yields
	 * X.verifyStrMemFuncs; editing a suffix changes the key, and a lookup using the old string no
	 * longer matches.
	 */
	public static final String ATTR_VERIFY_STRMEM_FUNC = MATCorePlugin.getUniqueIdentifier() + ".verifyStrMemFuncs"; //$NON-NLS-1$
	public static final String ATTR_HEAP_CHECKING = MATCorePlugin.getUniqueIdentifier() + ".heapChecking"; //$NON-NLS-1$
	public static final String ATTR_BOUNDS_CHECKING = MATCorePlugin.getUniqueIdentifier() + ".boundsChecking"; //$NON-NLS-1$
	public static final String ATTR_VERIFY_ALLOC_FUNC = MATCorePlugin.getUniqueIdentifier() + ".verifyAllocFuncs"; //$NON-NLS-1$

	// Error Detection
	public static final String ATTR_ERROR_ACTION = MATCorePlugin.getUniqueIdentifier() + ".errorAction"; //$NON-NLS-1$
	public static final String ATTR_ERROR_BACKTRACE_DEPTH = MATCorePlugin.getUniqueIdentifier() + ".errorBacktraceDepth"; //$NON-NLS-1$
	
	// Tracing
	public static final String ATTR_TRACING = MATCorePlugin.getUniqueIdentifier() + ".tracing"; //$NON-NLS-1$
	/**
	 * The key suffix is just .pollingInterval, without the tracing prefix the constant name
	 * carries; it differs from the snapshot interval key only by the snapshot prefix.
	 */
	public static final String ATTR_TRACING_POLLING_INTERVAL = MATCorePlugin.getUniqueIdentifier() + ".pollingInterval"; //$NON-NLS-1$
	/**
	 * This suffix and the one below use underscores, unlike the camel-case suffixes of the other
	 * keys, so the exact strings must be kept when matching.
	 */
	public static final String ATTR_TRACING_MIN_SIZE = MATCorePlugin.getUniqueIdentifier() + ".tracing_min_size"; //$NON-NLS-1$
	public static final String ATTR_TRACING_MAX_SIZE = MATCorePlugin.getUniqueIdentifier() + ".tracing_max_size"; //$NON-NLS-1$

	// Heap
	public static final String ATTR_ALLOC_BACKTRACE_DEPTH = MATCorePlugin.getUniqueIdentifier() + ".allocBacktraceDepth"; //$NON-NLS-1$
	public static final String ATTR_AUTO_LEAK_CHECK_INTERVAL = MATCorePlugin.getUniqueIdentifier() + ".autoLeakCheckInterval"; //$NON-NLS-1$
	/**
	 * The suffix reads dumpLeaksAtExit while the constant name says ON_EXIT; the string, not the
	 * name, is what forms the key.
	 */
	public static final String ATTR_DUMP_LEAKS_ON_EXIT = MATCorePlugin.getUniqueIdentifier() + ".dumpLeaksAtExit"; //$NON-NLS-1$

	// Snapshot
	public static final String ATTR_SNAPSHOT = MATCorePlugin.getUniqueIdentifier() + ".snapshot"; //$NON-NLS-1$
	public static final String ATTR_SNAPSHOT_POLLING_INTERVAL = MATCorePlugin.getUniqueIdentifier() + ".snapshotPollingInterval"; //$NON-NLS-1$
	public static final String ATTR_SNAPSHOT_BINS_COUNTERS = MATCorePlugin.getUniqueIdentifier() + ".snapshotBinsCounters"; //$NON-NLS-1$
	
	// Error Action
	public static final int DEFAULT_ERROR_ACTION = 0;
	// Error Back Trace Depth
	public static final int DEFAULT_ERROR_BTDEPTH = 5;
	// Alloc Back Trace Depth
	public static final int DEFAULT_ALLOC_BTDEPTH = 5;
	// Tracing
	public static final boolean DEFAULT_TRACING_ENABLED = true;
	// Tracing Min Size
	public static final int DEFAULT_TRACING_MIN_SIZE = 0;
	// Tracing Max Size
	public static final int DEFAULT_TRACING_MAX_SIZE = 0;

	// Error Detection Enabled
	public static final boolean DEFAULT_ERROR_DETECTION_ENABLED = true;
	// Leak Polling Interval
	public static final int DEFAULT_LEAK_POLLING_INTERVAL = 0;
	
	// Verify Str & Mem Functions Enabled
	public static final boolean DEFAULT_VERIFY_STRMEM_ENABLED = true;
	// Bounds Checking Enabled
	public static final boolean DEFAULT_BOUNDS_CHECKING_ENABLED = true;
	// Verify Alloc Functions Enabled
	public static final boolean DEFAULT_VERIFY_ALLOC_ENABLED = true;
	// Heap Checking Enabled
	public static final boolean DEFAULT_HEAP_CHECKING_ENABLED = false;

	public static final boolean DEFAULT_DUMP_LEAKS_ON_EXIT_ENABLED = true;

	public static final boolean DEFAULT_SNAPSHOT_ENABLED = true;
	
    public static final int  DEFAULT_TRACING_POLLING_INTERVAL = 2000;

	/**
	 * The snapshot polling default is 25 times the tracing polling default above: 50000 / 2000 =
	 * 25.
	 */
	public static final int DEFAULT_SNAPSHOT_POLLING_INTERVAL = 50000;
}
