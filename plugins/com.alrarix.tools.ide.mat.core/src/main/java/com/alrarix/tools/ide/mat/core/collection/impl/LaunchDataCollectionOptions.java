/*
 * Loads memory-analysis data collection options from a launch configuration into the fields
 * inherited from DataCollectionOptions. The public constructor reads every attribute through
 * readConfig, while the protected one builds the fields from another options object and only keeps
 * the configuration for later use. getWorkingCopy pairs the configuration's working copy with this
 * object, giving an editable LaunchDataCollectionOptionsWorkingCopy, whose saved result is in turn
 * read back through this class.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;
import com.alrarix.tools.ide.mat.internal.core.model.SearchFolder;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;

public class LaunchDataCollectionOptions extends DataCollectionOptions implements IOptionsConstants,
        IDataCollectionOptions {

    protected ILaunchConfiguration fConfig;

    /**
     * With a null configuration readConfig is skipped, so the fields keep the values the
     * superclass constructor gave them.
     */
    public LaunchDataCollectionOptions(ILaunchConfiguration config) throws CoreException {
        fConfig = config;
        if (fConfig != null)
            readConfig(fConfig);
    }

    protected LaunchDataCollectionOptions(ILaunchConfiguration config, IDataCollectionOptions initFrom) {
        super(initFrom);
        fConfig = config;
    }

    /**
     * Each attribute falls back to a default when absent; isDirty in the working copy repeats
     * these same defaults, so the two must change together or a missing attribute would start to
     * count as a change.
     */
    protected void readConfig(ILaunchConfiguration config) throws CoreException {
        fErrorDetectionEnabled = config.getAttribute(ATTR_ERROR_DETECTION, true);
        fVerifyStrParamEnabled = config.getAttribute(ATTR_VERIFY_STRMEM_FUNC, true);
        fBoundsCheckingEnabled = config.getAttribute(ATTR_BOUNDS_CHECKING, true);
        fVerifyAllocParamEnabled = config.getAttribute(ATTR_VERIFY_ALLOC_FUNC, true);
        fHeapCheckingEnabled = config.getAttribute(ATTR_HEAP_CHECKING, false);
        fErrorAction = config.getAttribute(ATTR_ERROR_ACTION, 0);
        fErrorBacktraceDepth = config.getAttribute(ATTR_ERROR_BACKTRACE_DEPTH, 5);
        fDumpLeaksOnExit = config.getAttribute(ATTR_DUMP_LEAKS_ON_EXIT, true);
        fLeakPollingInterval = config.getAttribute(ATTR_AUTO_LEAK_CHECK_INTERVAL, 0);
        fTracingEnabled = config.getAttribute(ATTR_TRACING, true);
        fTracingMaxSize = config.getAttribute(ATTR_TRACING_MAX_SIZE, 0);
        fTracingMinSize = config.getAttribute(ATTR_TRACING_MIN_SIZE, 0);
        fAllocBacktraceDepth = config.getAttribute(ATTR_ALLOC_BACKTRACE_DEPTH, 5);
        fTracingPollingInterval = config.getAttribute(ATTR_TRACING_POLLING_INTERVAL,
                2000);
        fSnapshotEnabled = config.getAttribute(ATTR_SNAPSHOT, true);
        fSnaphotPollingInterval = config.getAttribute(ATTR_SNAPSHOT_POLLING_INTERVAL, 50000);
        fBinsCounters = null;
        // Bin counters are stored as strings and parsed with Integer.decode, so "0x10" and "16"
        // both give 16 and "010" gives 8; entries that fail to parse are dropped silently, and if
        // none survive fBinsCounters stays null.
        List binsList = config.getAttribute(ATTR_SNAPSHOT_BINS_COUNTERS, Collections.EMPTY_LIST);
        if (binsList.size() > 0) {
            ArrayList list = new ArrayList(binsList.size());
            for (int i = 0; i < binsList.size(); i++) {
                String bin = (String) binsList.get(i);
                try {
                    Integer b = Integer.decode(bin);
                    list.add(b);
                } catch (NumberFormatException e) {
                }
            }
            if (list.size() > 0) {
                fBinsCounters = new int[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    Integer bin = (Integer) list.get(i);
                    fBinsCounters[i] = bin.intValue();
                }
            }
        }
        // Each shared-library search path becomes a non-recursive SearchFolder; an absent
        // attribute gives an empty array, never null.
        List list = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TOOLS_SOLIB_PATH, Collections.EMPTY_LIST);
        fBinarySearchPaths = new ISearchFolder[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String path = (String) list.get(i);
            IPath p = new Path(path);
            fBinarySearchPaths[i] = new SearchFolder(p, false);
        }
    }

    public ILaunchConfiguration getLaunchConfiguration() {
        return fConfig;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions#getWorkingCopy()
     */
    @Override
    public IDataCollectionOptionsWorkingCopy getWorkingCopy() throws DataCollectionException {
        try {
            // The copy is built through the copying constructor from this object, not by rereading
            // the configuration, and keeps this object as its original; a CoreException from the
            // configuration is wrapped in a DataCollectionException.
            return new LaunchDataCollectionOptionsWorkingCopy(fConfig.getWorkingCopy(), this);
        } catch (CoreException e) {
            throw new DataCollectionException(e);
        }
    }

}
