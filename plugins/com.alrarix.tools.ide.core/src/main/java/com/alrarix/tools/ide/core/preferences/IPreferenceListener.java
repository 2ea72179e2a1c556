package com.alrarix.tools.ide.core.preferences;

import java.util.EventListener;

/**
 * Told when a preference that it was registered for with a {@link PreferenceManager} changes.
 */
public interface IPreferenceListener extends EventListener {
	void preferenceChanged(PreferenceChangeEvent event);
}
