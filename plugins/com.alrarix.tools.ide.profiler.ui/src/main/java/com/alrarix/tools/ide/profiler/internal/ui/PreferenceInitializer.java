/*
 * Hooks the plug-in's preference store into the runtime's default-initialization step by
 * delegating to the preference page's default setup.
 */
package com.alrarix.tools.ide.profiler.internal.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
    public void initializeDefaultPreferences() {
        ProfilerPreferencePage.initDefaults(ProfilerUIPlugin.getDefault().getPreferenceStore());
    }
}
