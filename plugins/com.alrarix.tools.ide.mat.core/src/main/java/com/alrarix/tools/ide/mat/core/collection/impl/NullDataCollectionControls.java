/*
 * Extends DataCollectionControls and overrides each dump, enable and set method with an empty
 * body, so calls may come in any order and none of them changes what a later call does. The class
 * holds no fields of its own and reads no state of its superclass.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;

/**
 * Controls that do nothing. Every setting and dump request returns without error and without
 * storing its argument. The only exception is attachDebugger, which always fails.
 */
public class NullDataCollectionControls extends DataCollectionControls {

    /**
     * The collection is only handed to the superclass constructor; nothing in this class uses it
     * afterwards.
     */
    public NullDataCollectionControls(IDataCollection dataCollection) {
        super(dataCollection);
    }
    
    /**
     * Completes without producing any dump.
     */
    @Override
    public void dumpLeaks() throws DataCollectionException {
    }

    /**
     * Like dumpLeaks, this declares DataCollectionException but never throws it and returns at
     * once.
     */
    @Override
    public void dumpTraces() throws DataCollectionException {
    }

    @Override
    public void dumpSnapshots() throws DataCollectionException {
    }

    @Override
    public void attachDebugger(int pid) throws DataCollectionException {
        // Always thrown, whatever pid is given, so callers must handle DataCollectionException
        // here.
        throw new DataCollectionException("Not implememented");
    }

    /**
     * The flag is dropped, so calling with true and then false leaves nothing to undo.
     */
    @Override
    public void enableTracing(boolean enabled) throws DataCollectionException {
    }

    @Override
    public void enableBoundsChecking(boolean enabled)
            throws DataCollectionException {
    }

    @Override
    public void enableDumpLeaksOnExit(boolean enabled)
            throws DataCollectionException {
    }

    @Override
    public void enableHeapChecking(boolean enabled)
            throws DataCollectionException {
    }

    /**
     * Any depth, including zero or a negative number, is accepted and discarded without a range
     * check.
     */
    @Override
    public void setAllocationBacktraceDepth(int depth)
            throws DataCollectionException {
    }

    @Override
    public void setErrorBacktraceDepth(int depth)
            throws DataCollectionException {
    }

    @Override
    public void setMaxAllocationTracingSize(int max)
            throws DataCollectionException {
    }

    /**
     * Minimum and maximum sizes are each ignored, so no check that min stays below max happens
     * here.
     */
    @Override
    public void setMinAllocationTracingSize(int min)
            throws DataCollectionException {
    }

    @Override
    public void enableErrorDetection(boolean enabled)
            throws DataCollectionException {
    }

    public void enableLeakDetection(boolean enabled)
            throws DataCollectionException {
    }

    @Override
    public void enableSnapshots(boolean enabled)
            throws DataCollectionException {
    }

    @Override
    public void enableVerifyStrParam(boolean enabled)
            throws DataCollectionException {
    }

    /**
     * The flags are not read, so any bit combination is discarded.
     */
    @Override
    public void setErrorAction(int flags)
            throws DataCollectionException {
    }

    @Override
    public void enableVerifyAllocParam(boolean enabled)
            throws DataCollectionException {
    }

	/**
	 * Declares no exception and has no effect.
	 */
	@Override
	public void terminateOnExit() {
	}
}
