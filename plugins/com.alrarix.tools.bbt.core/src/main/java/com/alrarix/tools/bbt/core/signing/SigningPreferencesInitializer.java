/*
 * Seeds the plugin's preference store with an empty developer certificate path as its initial
 * value.
 */
package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class SigningPreferencesInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		IEclipsePreferences store = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
		// The key is a string literal here, so code that reads it must spell it exactly the same
		// way.
		store.put("DEVELOPER_CERTIFICATE_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
