/*
 * Seeds the UI plug-in's preference store with its default for one key when this initializer runs.
 */
package com.alrarix.tools.ide.internal.ui;

import com.alrarix.tools.ide.ui.QNXIdeUIPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore store = QNXIdeUIPlugin.getDefault().getPreferenceStore();
        // Reads of this key yield true until a user stores another value.
        store.setDefault("sdkSelection.promptToClean", true);
    }
}
