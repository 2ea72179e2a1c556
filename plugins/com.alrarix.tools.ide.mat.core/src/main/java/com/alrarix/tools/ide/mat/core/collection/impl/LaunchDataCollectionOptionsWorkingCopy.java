/*
 * Holds editable data collection options bound to a launch configuration working copy and writes
 * them back on request. Setters change only the in-memory fields; saveConfig copies those fields
 * into the working copy, and isDirty compares them attribute by attribute with what the
 * configuration currently holds. doSave ties the two together, optionally persisting the working
 * copy and returning fresh options read from the saved configuration. The options object the copy
 * was made from is kept so the fields can be reset to it.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class LaunchDataCollectionOptionsWorkingCopy extends LaunchDataCollectionOptions implements
        IDataCollectionOptionsWorkingCopy {

    /**
     * Options this copy was created from; revertToOriginal reloads the fields from it and
     * getOriginal returns it.
     */
    protected IDataCollectionOptions fOriginal;

    public LaunchDataCollectionOptionsWorkingCopy(ILaunchConfigurationWorkingCopy config,
            IDataCollectionOptions initFrom) {
        super(config, initFrom);
        fOriginal = initFrom;
    }

    /**
     * Writes every field into the given working copy under the same attribute keys that readConfig
     * reads, so a save followed by a reload brings the values back.
     */
    protected void saveConfig(ILaunchConfigurationWorkingCopy config) {
        config.setAttribute(ATTR_ERROR_DETECTION, fErrorDetectionEnabled);
        config.setAttribute(ATTR_VERIFY_STRMEM_FUNC, fVerifyStrParamEnabled);
        config.setAttribute(ATTR_BOUNDS_CHECKING, fBoundsCheckingEnabled);
        config.setAttribute(ATTR_VERIFY_ALLOC_FUNC, fVerifyAllocParamEnabled);
        config.setAttribute(ATTR_HEAP_CHECKING, fHeapCheckingEnabled);
        config.setAttribute(ATTR_ERROR_ACTION, fErrorAction);
        config.setAttribute(ATTR_ERROR_BACKTRACE_DEPTH, fErrorBacktraceDepth);
        config.setAttribute(ATTR_AUTO_LEAK_CHECK_INTERVAL, fLeakPollingInterval);
        config.setAttribute(ATTR_DUMP_LEAKS_ON_EXIT, fDumpLeaksOnExit);
        config.setAttribute(ATTR_TRACING, fTracingEnabled);
        config.setAttribute(ATTR_ALLOC_BACKTRACE_DEPTH, fAllocBacktraceDepth);
        config.setAttribute(ATTR_TRACING_MIN_SIZE, fTracingMinSize);
        config.setAttribute(ATTR_TRACING_MAX_SIZE, fTracingMaxSize);
        config.setAttribute(ATTR_TRACING_POLLING_INTERVAL, fTracingPollingInterval);
        config.setAttribute(ATTR_SNAPSHOT, fSnapshotEnabled);
        config.setAttribute(ATTR_SNAPSHOT_POLLING_INTERVAL, fSnaphotPollingInterval);
        // Counters are written as decimal strings, e.g. {16, 64} becomes ["16", "64"]; a null or
        // empty array writes a null value instead of an empty list.
        if (fBinsCounters != null && fBinsCounters.length > 0) {
            ArrayList binsList = new ArrayList(fBinsCounters.length);
            for (int i = 0; i < fBinsCounters.length; i++) {
                binsList.add(Integer.toString(fBinsCounters[i]));
            }
            config.setAttribute(ATTR_SNAPSHOT_BINS_COUNTERS, binsList);
        } else {
            config.setAttribute(ATTR_SNAPSHOT_BINS_COUNTERS, (String) null);
        }
        // Only the OS-specific path strings are stored; each folder's recursive flag is not
        // written to the configuration, and readConfig rebuilds every folder as non-recursive.
        ArrayList listPaths = new ArrayList(fBinarySearchPaths.length);
        Map mapRecurse = new HashMap();
        for (int i = 0; i < fBinarySearchPaths.length; i++) {
            ISearchFolder folder = fBinarySearchPaths[i];
            String path = folder.getPathName().toOSString();
            listPaths.add(path);
            mapRecurse.put(path, Boolean.toString(folder.isRecursive()));
        }
        config.setAttribute(IQDELaunchConfigurationConstants.ATTR_TOOLS_SOLIB_PATH, listPaths);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#isWorkingCopy()
     */
    @Override
    public boolean isWorkingCopy() {
        return true;
    }

    /**
     * Reports whether any field differs from the configuration's stored value, using the same
     * defaults as readConfig so that a missing attribute matches a field still at its default. It
     * returns at the first difference found, and a CoreException while reading attributes gives
     * false.
     */
    public boolean isDirty() {
        try {
            ILaunchConfiguration config = getLaunchConfiguration();
            boolean errorDetectionEnabled = config.getAttribute(ATTR_ERROR_DETECTION, true);
            if (errorDetectionEnabled != isErrorDetectionEnabled())
                return true;
            boolean verifyStrParamEnabled = config.getAttribute(ATTR_VERIFY_STRMEM_FUNC, true);
            if (verifyStrParamEnabled != isVerifyStrParamEnabled())
                return true;
            boolean boundsCheckingEnabled = config.getAttribute(ATTR_BOUNDS_CHECKING, true);
            if (boundsCheckingEnabled != isBoundsCheckingEnabled())
                return true;
            boolean allocParamCheckingEnabled = config.getAttribute(ATTR_VERIFY_ALLOC_FUNC, true);
            if (allocParamCheckingEnabled != isVerifyAllocParamEnabled())
                return true;
            boolean heapCheckingEnabled = config.getAttribute(ATTR_HEAP_CHECKING, false);
            if (heapCheckingEnabled != isHeapCheckingEnabled())
                return true;
            int errorAction = config.getAttribute(ATTR_ERROR_ACTION, 0);
            if (errorAction != getErrorAction())
                return true;
            int errorBacktraceDepth = config.getAttribute(ATTR_ERROR_BACKTRACE_DEPTH,
                    5);
            if (errorBacktraceDepth != getErrorBacktraceDepth())
                return true;
            boolean dumpLeaksOnExit = config.getAttribute(ATTR_DUMP_LEAKS_ON_EXIT, true);
            if (dumpLeaksOnExit != isDumpLeaksOnExitEnabled())
                return true;
            int leakPollingInterval = config.getAttribute(ATTR_AUTO_LEAK_CHECK_INTERVAL,
                    0);
            if (leakPollingInterval != getLeakPollingInterval())
                return true;
            boolean tracingEnabled = config.getAttribute(ATTR_TRACING, true);
            if (tracingEnabled != isTracingEnabled())
                return true;
            int tracingMaxSize = config.getAttribute(ATTR_TRACING_MAX_SIZE, 0);
            if (tracingMaxSize != getMaxAllocationTracingSize())
                return true;
            int tracingMinSize = config.getAttribute(ATTR_TRACING_MIN_SIZE, 0);
            if (tracingMinSize != getMinAllocationTracingSize())
                return true;
            int allocBacktraceDepth = config.getAttribute(ATTR_ALLOC_BACKTRACE_DEPTH,
                    5);
            if (allocBacktraceDepth != getAllocationBacktraceDepth())
                return true;
            int tracingPollingInterval = config.getAttribute(ATTR_TRACING_POLLING_INTERVAL,
                    2000);
            if (tracingPollingInterval != getTracingPollingInterval())
                return true;
            boolean snapshotEnabled = config.getAttribute(ATTR_SNAPSHOT, true);
            if (snapshotEnabled != isSnapshotEnabled())
                return true;
            int snapshotPollingInterval = config.getAttribute(ATTR_SNAPSHOT_POLLING_INTERVAL,
                    50000);
            if (snapshotPollingInterval != getSnapshotPollingInterval())
                return true;
            // A null counter array compares as empty. Counters are compared as decimal strings, so
            // a stored "0x10" counts as different from a field of 16 even though readConfig
            // decodes both to the same number.
            List binsList = config.getAttribute(ATTR_SNAPSHOT_BINS_COUNTERS, Collections.EMPTY_LIST);
            int[] bins = getBinsCounters();
            if (bins == null) {
                bins = new int[0];
            }
            if (bins.length != binsList.size()) {
                return true;
            }
            for (int i = 0; i < bins.length; i++) {
                String bin = (String) binsList.get(i);
                if (!bin.equals(Integer.toString(bins[i]))) {
                    return true;
                }
            }
            // Paths are compared in order against each folder's OS string; the recursive flag
            // takes no part in the comparison.
            List pathList = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TOOLS_SOLIB_PATH, Collections.EMPTY_LIST);
            ISearchFolder[] paths = getBinarySearchPaths();
            if (paths.length != pathList.size()) {
                return true;
            }
            for (int i = 0; i < paths.length; i++) {
                if (!pathList.get(i).equals(paths[i].getPathName().toOSString())) {
                    return true;
                }
            }

            return false;
        } catch (CoreException e) {
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy#getOriginal()
     */
    public IDataCollectionOptions getOriginal() {
        return fOriginal;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy#revertToOriginal()
     */
    public void revertToOriginal() {
        // Relies on initFrom to overwrite the fields from the original options; the launch
        // configuration itself is not touched until doSave.
        initFrom(fOriginal);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy#copyFrom(com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions)
     */
    public void copyFrom(IDataCollectionOptions options) {
        // Only the in-memory fields change; nothing reaches the configuration until doSave is
        // called.
        initFrom(options);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy#doSave(boolean)
     */
    public IDataCollectionOptions doSave(boolean write) throws DataCollectionException {
        // When nothing differs and, for a write, the configuration holds no unsaved edits, nothing
        // is written and this object is returned.
        if (isDirty() || (write && getLaunchConfiguration() instanceof ILaunchConfigurationWorkingCopy
                && ((ILaunchConfigurationWorkingCopy) getLaunchConfiguration()).isDirty())) {
            // Saving needs a working copy to write into; any other configuration gives a
            // DataCollectionException.
            ILaunchConfiguration config = getLaunchConfiguration();
            if (!(config instanceof ILaunchConfigurationWorkingCopy)) {
                throw new DataCollectionException("launch configuration working copy not available");
            }
            ILaunchConfigurationWorkingCopy wcConfig = (ILaunchConfigurationWorkingCopy) config;
            // With write false the fields reach only the working copy, which stays unsaved, and
            // this object is returned below.
            saveConfig(wcConfig);
            if (write) {
                try {
                    // Persisting yields the saved configuration, and fresh options are read from
                    // it, so the caller gets an object matching what was stored, e.g. search
                    // folders come back non-recursive.
                    ILaunchConfiguration newConfig = wcConfig.doSave();
                    return new LaunchDataCollectionOptions(newConfig);
                } catch (CoreException e) {
                    throw new DataCollectionException(e);
                }
            }
        }
        return this;
    }

    /**
     * The setters below store the value as given, with no range checks; isDirty finds changes by
     * comparing with the configuration, not by tracking calls.
     */
    public void enableErrorDetection(boolean enabled) {
        this.fErrorDetectionEnabled = enabled;
    }

    public void enableVerifyStrParam(boolean enabled) {
        this.fVerifyStrParamEnabled = enabled;

    }

    public void enableHeapChecking(boolean enabled) {
        this.fHeapCheckingEnabled = enabled;
    }

    public void enableBoundsChecking(boolean enabled) {
        this.fBoundsCheckingEnabled = enabled;
    }

    public void enableVerifyAllocParam(boolean enabled) {
        this.fVerifyAllocParamEnabled = enabled;
    }

    public void setErrorAction(int action) {
        this.fErrorAction = action;
    }

    public void setErrorBacktraceDepth(int depth) {
        this.fErrorBacktraceDepth = depth;

    }

    public void setLeakPollingInterval(int interval) {
        this.fLeakPollingInterval = interval;

    }

    public void enableDumpLeaksOnExit(boolean enabled) {
        this.fDumpLeaksOnExit = enabled;

    }

    public void enableTracing(boolean enabled) {
        this.fTracingEnabled = enabled;

    }

    public void setMinAllocationTrace(int min) {
        this.fTracingMinSize = min;

    }

    public void setMaxAllocationTrace(int max) {
        this.fTracingMaxSize = max;
    }

    public void setTracingPollingInterval(int polling) {
        this.fTracingPollingInterval = polling;

    }

    public void setAllocationBacktraceDepth(int depth) {
        this.fAllocBacktraceDepth = depth;
    }

    public void enableSnapshot(boolean enabled) {
        this.fSnapshotEnabled = enabled;

    }

    public void setSnapshotPollingInterval(int polling) {
        this.fSnaphotPollingInterval = polling;

    }

    /**
     * The caller's array is kept, not copied, so later changes to it alter these options; null is
     * accepted and saved as a null attribute value.
     */
    public void setBinsCounters(int[] bins) {
        this.fBinsCounters = bins;

    }

    /**
     * Also kept by reference; saveConfig and isDirty read the length and every element, so the
     * array must not be null or hold null entries.
     */
    public void setBinarySearchPaths(ISearchFolder[] paths) {
        this.fBinarySearchPaths = paths;
    }
}
