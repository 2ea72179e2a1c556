/*
 * Registers the default value of each data collection option in the plugin's preference store, and
 * these apply to any key that has no stored value of its own.
 */
package com.alrarix.tools.ide.mat.core;

import com.alrarix.tools.ide.mat.core.neutrino.INTOOptionsConstants;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Class used to initialize default preference values.
 */
public class MATCorePreferenceInitializer extends AbstractPreferenceInitializer implements INTOOptionsConstants {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// getDefault returns the static instance that the plugin constructor sets and stop clears,
		// so this fails with a NullPointerException if it runs while no plugin instance exists.
		Preferences store = MATCorePlugin.getDefault().getPluginPreferences();
		store.setDefault(ATTR_ERROR_DETECTION, true);
		store.setDefault(ATTR_VERIFY_STRMEM_FUNC, true);
		store.setDefault(ATTR_BOUNDS_CHECKING, true);
		store.setDefault(ATTR_VERIFY_ALLOC_FUNC, true);
		store.setDefault(ATTR_HEAP_CHECKING, false);
		store.setDefault(ATTR_ERROR_ACTION, 0);
		store.setDefault(ATTR_ERROR_BACKTRACE_DEPTH, 5);
		store.setDefault(ATTR_TRACING, true);
		store.setDefault(ATTR_TRACING_MAX_SIZE, 0);
		store.setDefault(ATTR_TRACING_MIN_SIZE, 0);
		store.setDefault(ATTR_ALLOC_BACKTRACE_DEPTH, 5);
		store.setDefault(ATTR_TRACING_POLLING_INTERVAL, 2000);
		store.setDefault(ATTR_DUMP_LEAKS_ON_EXIT, true);
		store.setDefault(ATTR_AUTO_LEAK_CHECK_INTERVAL, 0);
		store.setDefault(ATTR_SNAPSHOT, true);
		store.setDefault(ATTR_SNAPSHOT_POLLING_INTERVAL, 50000);
		// An empty string means no bins counters, and isDirty in the working copy drops empty
		// entries, so this default matches a null or empty counter array.
		store.setDefault(ATTR_SNAPSHOT_BINS_COUNTERS, "");
		store.setDefault(ATTR_MALLOC_LIB, "librcheck.so");
		store.setDefault(ATTR_ERROR_FILE, "/dev/null");
		store.setDefault(ATTR_TRACE_FILE, "/tmp/traces.rmat");
		store.setDefault(ATTR_EVENT_FILE, "/tmp/traces.rmat");
		store.setDefault(ATTR_CONTROL_THREAD, true);
		store.setDefault(ATTR_DEBUG_OUTPUT, false);
		store.setDefault(ATTR_USE_DLADDR, false);
		store.setDefault(ATTR_DATACOLLECTION_ID, DEFAULT_DATACOLLECTION_ID);
	}
}
