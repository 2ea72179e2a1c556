/*
 * Registers the filter preference defaults in the core plug-in's preference store: an empty active
 * filter identifier and the active lock off. Defaults apply only where no value has been stored.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * QTrace plug-in preference initializer
 * 
 */
public class FiltersPreferenceInitializer extends AbstractPreferenceInitializer {

    /*
     * Default constructor
     */
    public FiltersPreferenceInitializer() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences() {
        // Requires the core plug-in to be started, since its default instance supplies the store.
        IPreferenceStore store = SystemProfilerCorePlugin.getDefault().getPreferenceStore();
        store.setDefault(IFilterPreferences.ACTIVE_FILTER_KEY, IFilterPreferences.ACTIVE_FILTER_DEFAULT);
        store.setDefault(IFilterPreferences.ACTIVE_LOCKED_KEY, IFilterPreferences.ACTIVE_LOCKED_DEFAULT);
    }
}
