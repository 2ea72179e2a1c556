/*
 * Supplies default preference values: when the preference runtime asks for defaults,
 * initializeDefaultPreferences hands the work to ConsolePreferences.initDefaults.
 */
package com.alrarix.tools.ide.console.internal.core;

import com.alrarix.tools.ide.console.ui.ConsolePreferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Initialize all default preference values.
 */
public class PreferenceInitializer
extends AbstractPreferenceInitializer {

	public PreferenceInitializer(){ }

	public void initializeDefaultPreferences(){

		ConsolePreferences.initDefaults();

	}

}
