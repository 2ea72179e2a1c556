/*
 * Gives an editable copy of the data collection options that the plugin preferences back. Setters
 * change only the inherited fields. isDirty compares those fields with the stored preference
 * values, and doSave writes them through savePreferences when any field differs. fOriginal keeps
 * the options that the copy came from, so that revertToOriginal can reload them.
 */
package com.alrarix.tools.ide.mat.core;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.ISearchFolder;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.Preferences;

public class MATPreferencesDataCollectionOptionsWorkingCopy extends
		MATPreferencesDataCollectionOptions implements
		IDataCollectionOptionsWorkingCopy {

	/**
	 * The options from which this copy was created.
	 */
	protected IDataCollectionOptions fOriginal;

	/**
	 * Constructs a new working copy of the specified options.
	 * 
	 * @param original
	 *            the options this copy was created from
	 */
	public MATPreferencesDataCollectionOptionsWorkingCopy(
			IDataCollectionOptions original) {
		// Unlike the protected constructor, this one does not pass the original options to the
		// superclass, so here they are kept only in fOriginal.
		super();
		fOriginal = original;
	}

	/**
	 * Constructs a new working copy on the specified preferences.
	 * 
	 * @param node
	 *            preferences to operate on
	 * @param original
	 *            the options this copy was created from
	 */
	protected MATPreferencesDataCollectionOptionsWorkingCopy(Preferences node,
			IDataCollectionOptions original) {
		super(node, original);
		fOriginal = original;
	}

	/**
	 * Each key written here is one that isDirty reads back, and doSave writes only when isDirty
	 * reports a change. A key added here but left out of isDirty would be saved only when some
	 * other option also changed.
	 */
	protected void savePreferences(Preferences preferences) {
		preferences.setValue(ATTR_ERROR_DETECTION,
				this.fErrorDetectionEnabled);
		preferences.setValue(ATTR_VERIFY_STRMEM_FUNC,
				this.fVerifyStrParamEnabled);
		preferences.setValue(ATTR_BOUNDS_CHECKING,
				this.fBoundsCheckingEnabled);
		preferences.setValue(ATTR_VERIFY_ALLOC_FUNC,
				this.fVerifyAllocParamEnabled);
		preferences.setValue(ATTR_HEAP_CHECKING, this.fHeapCheckingEnabled);
		preferences.setValue(ATTR_ERROR_ACTION, this.fErrorAction);
		preferences.setValue(ATTR_ERROR_BACKTRACE_DEPTH,
				this.fErrorBacktraceDepth);
		preferences.setValue(ATTR_TRACING, this.fTracingEnabled);
		preferences.setValue(ATTR_ALLOC_BACKTRACE_DEPTH,
				this.fAllocBacktraceDepth);
		preferences.setValue(ATTR_TRACING_MIN_SIZE,
				this.fTracingMinSize);
		preferences.setValue(ATTR_TRACING_MAX_SIZE,
				this.fTracingMaxSize);
		preferences.setValue(ATTR_TRACING_POLLING_INTERVAL,
				this.fTracingPollingInterval);
		preferences.setValue(ATTR_AUTO_LEAK_CHECK_INTERVAL,
				this.fLeakPollingInterval);
		preferences.setValue(ATTR_DUMP_LEAKS_ON_EXIT, this.fDumpLeaksOnExit);
		preferences.setValue(ATTR_SNAPSHOT, this.fSnapshotEnabled);
		preferences.setValue(ATTR_SNAPSHOT_POLLING_INTERVAL,
				this.fSnaphotPollingInterval);

		// Counters are joined with commas: for example, {3, 10} is stored as "3,10", and a null or
		// empty array is stored as "".
		if (this.fBinsCounters != null && this.fBinsCounters.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < this.fBinsCounters.length; i++) {
				if (i != 0)
					sb.append(",");
				sb.append(this.fBinsCounters[i]);
			}
			preferences.setValue(ATTR_SNAPSHOT_BINS_COUNTERS, sb.toString());
		} else {
			preferences.setValue(ATTR_SNAPSHOT_BINS_COUNTERS, "");
		}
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
	 * Reads each stored preference and returns true at the first one that differs from the
	 * matching field, so the order of checks affects only speed, not the result.
	 */
	public boolean isDirty() {
		Preferences config = getPreferences();
		boolean b = config.getBoolean(ATTR_ERROR_DETECTION);
		if (b != isErrorDetectionEnabled())
			return true;
		b = config.getBoolean(ATTR_VERIFY_STRMEM_FUNC);
		if (b != isVerifyStrParamEnabled())
			return true;
		b = config.getBoolean(ATTR_BOUNDS_CHECKING);
		if (b != isBoundsCheckingEnabled())
			return true;
		b = config.getBoolean(ATTR_VERIFY_ALLOC_FUNC);
		if (b != this.fVerifyAllocParamEnabled)
			return true;
		b = config.getBoolean(ATTR_HEAP_CHECKING);
		if (b != isHeapCheckingEnabled())
			return true;
		int backtrace = config.getInt(ATTR_ERROR_ACTION);
		if (backtrace != getErrorAction())
			return true;
		backtrace = config.getInt(ATTR_ERROR_BACKTRACE_DEPTH);
		if (backtrace != getErrorBacktraceDepth())
			return true;
		b = config.getBoolean(ATTR_TRACING);
		if (b != isTracingEnabled())
			return true;
		int tmaxsize = config.getInt(ATTR_TRACING_MAX_SIZE);
		if (tmaxsize != getMaxAllocationTracingSize())
			return true;
		int tminsize = config.getInt(ATTR_TRACING_MIN_SIZE);
		if (tminsize != getMinAllocationTracingSize())
			return true;
		int threadbtdepth = config.getInt(ATTR_ALLOC_BACKTRACE_DEPTH);
		if (threadbtdepth != getAllocationBacktraceDepth())
			return true;
		int trpinterval = config.getInt(ATTR_TRACING_POLLING_INTERVAL);
		if (trpinterval != getTracingPollingInterval())
			return true;
		b = config.getBoolean(ATTR_DUMP_LEAKS_ON_EXIT);
		if (b != isDumpLeaksOnExitEnabled())
			return true;
		int autointerval = config.getInt(ATTR_AUTO_LEAK_CHECK_INTERVAL);
		if (autointerval != getLeakPollingInterval())
			return true;
		b = config.getBoolean(ATTR_SNAPSHOT);
		if (b != isSnapshotEnabled())
			return true;
		int spinterval = config.getInt(ATTR_SNAPSHOT_POLLING_INTERVAL);
		if (spinterval != getSnapshotPollingInterval())
			return true;
		String binslist = config.getString(ATTR_SNAPSHOT_BINS_COUNTERS);
		String [] bStrings = (String [])null;
		// Splitting "3,,10" gives "3", "" and "10", and the empty entry is dropped, which leaves
		// two values. A stored "" splits into a single empty entry, which is also dropped, so it
		// counts as zero counters.
		if (binslist != null) {
			// grab values in preferences
			bStrings = binslist.split(",");
			// remove empty entries
			ArrayList list = new ArrayList(bStrings.length);
			for (int i = 0; i < bStrings.length; i++) {
				if (bStrings[i] != null && bStrings[i].length() > 0) {
					list.add(bStrings[i]);
				}
			}
			bStrings = new String[list.size()];
			list.toArray(bStrings);
		} else {
			bStrings = new String[0];
		}
		int [] bins = getBinsCounters();
		// A null counter array is treated as empty, so it equals a stored "" and does not make the
		// copy dirty.
		if (bins == null) {
			bins = new int[0];
		}
		// A different number of counters is enough to mark the copy dirty, and this check must
		// come first because the loop below indexes bStrings by the length of bins.
		if (bins.length != bStrings.length) {
			return true;
		}
		String [] binStrings = new String[bins.length];
		for (int i = 0; i < bins.length; i++) {
			binStrings[i] = Integer.toString(bins[i]);
		}
		// Both sides are sorted as strings, so order does not matter: a stored "10,3" and counters
		// {3, 10} both become "10", "3" and compare equal. Values are compared as text, so a
		// stored "03" differs from the counter 3.
		Arrays.sort(binStrings);
		Arrays.sort(bStrings);
		for (int i = 0; i < bins.length; i++) {
			String sb = bStrings[i];
			if (!sb.equals(binStrings[i])) {
				return true;
			}
		}
		return false;
	}

	public IDataCollectionOptions getOriginal() {
		return fOriginal;
	}

	/**
	 * Calls the inherited initFrom with the options this copy was made from; copyFrom does the
	 * same with any options and leaves fOriginal unchanged.
	 */
	public void revertToOriginal() {
		initFrom(fOriginal);
	}

	public void copyFrom(IDataCollectionOptions original) {
		initFrom(original);
	}

	/**
	 * When nothing differs from the stored values, nothing is written. With write set to true, the
	 * plugin preferences are also saved after the values are updated. The working copy itself is
	 * returned, not fOriginal.
	 */
	public IDataCollectionOptions doSave(boolean write)
			throws DataCollectionException {
		if (isDirty()) {
			Preferences preferences = getPreferences();
			// Save options
			savePreferences(preferences);
			if (write) {
				// Save preferences
				MATCorePlugin.getDefault().savePluginPreferences();
			}
		}
		return this;
	}

	/**
	 * Like every setter below, this changes only the field in memory, and the preferences see the
	 * change only after doSave.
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

	public void setMinAllocationTrace(int minTrace) {
		this.fTracingMinSize = minTrace;
	}

	public void setMaxAllocationTrace(int maxTrace) {
		this.fTracingMaxSize = maxTrace;
	}

	public void setTracingPollingInterval(int pollingInterval) {
		this.fTracingPollingInterval = pollingInterval;
	}

	public void setAllocationBacktraceDepth(int depth) {
		this.fAllocBacktraceDepth = depth;
	}

	public void enableSnapshot(boolean enabled) {
		this.fSnapshotEnabled = enabled;
	}

	public void setSnapshotPollingInterval(int pollingInterval) {
		this.fSnaphotPollingInterval = pollingInterval;
	}

	/**
	 * The caller's array is kept as it is, not copied, so later changes to it also change this
	 * working copy and what isDirty and savePreferences see.
	 */
	public void setBinsCounters(int[] ids) {
		this.fBinsCounters = ids;
	}

	public void setBinarySearchPaths(ISearchFolder[] searchPaths) {
		this.fBinarySearchPaths = searchPaths;
	}

}
