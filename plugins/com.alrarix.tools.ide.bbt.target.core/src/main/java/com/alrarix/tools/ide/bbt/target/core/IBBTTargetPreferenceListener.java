package com.alrarix.tools.ide.bbt.target.core;

/**
 * Hears of changes to the device target preferences.
 */
public interface IBBTTargetPreferenceListener {

	public void preferenceChanged(BBTTargetPreferenceChangeEvent event);
}
