/*
 * Registers default values in the plug-in's preference store for the mudflap launch settings and
 * for the violations view. The preferences runtime calls initializeDefaultPreferences, which hands
 * the plug-in's store to the public worker method, so the same defaults can also be applied to any
 * other store passed in.
 */
package com.alrarix.tools.ide.mudflap.ui.preferences;

import com.alrarix.tools.ide.mudflap.ui.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class PreferenceInitializer extends AbstractPreferenceInitializer {
	public void initializeDefaultPreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// Delegates to the method below with the plug-in's own store.
		intializeDefaultPreferences(store);
	}

	/**
	 * Default mudflap launch configuration and view settings
	 * 
	 * @param store
	 */
	public void intializeDefaultPreferences(IPreferenceStore store) {		
		// setDefault only changes the fallback value: the store returns these defaults until the
		// user stores a value, and a stored value still wins. The launch keys are written here as
		// literals rather than through PreferenceConstants, so any code that reads them must use
		// identical strings.
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable", true); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_ignore_reads", false); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_mem_leaks", false); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.int_action", 1); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_check_uninit", false); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_internal_checking", false); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_siusr1_report", false); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_wipe_stack", false); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_wipe_heap", false); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.int_backtrace", 4); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.boolean_check", true); //$NON-NLS-1$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.string_other", ""); //$NON-NLS-1$ //$NON-NLS-2$
		
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.mudflap_output_file", ""); //$NON-NLS-1$ //$NON-NLS-2$
		store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.orig_output_file", ""); //$NON-NLS-1$ //$NON-NLS-2$

		// View defaults are full paths off, mudflap frames shown and ten duplicates kept; Restore
		// Defaults on the preference page puts its fields back to these values.
		store.setDefault(PreferenceConstants.PREF_SHOW_FULL_PATH, false);
		store.setDefault(PreferenceConstants.PREF_SHOW_MUDFLAP_TRACE, true);
		store.setDefault(PreferenceConstants.PREF_DUP_MAX, 10);
	}

}
