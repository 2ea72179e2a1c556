/*
 * Carries the key of one changed target preference to listeners; the key is fixed at construction.
 */
package com.alrarix.tools.ide.bbt.target.core;

/**
 * Tells which device target preference changed.
 */
public class BBTTargetPreferenceChangeEvent {

	private final String preferenceKey;

	public BBTTargetPreferenceChangeEvent(String preferenceKey) {
		this.preferenceKey = preferenceKey;
	}

	public String getPreferenceKey() {
		return preferenceKey;
	}
}
