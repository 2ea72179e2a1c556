/*
 * Supplies the plugin's default preference values by handing off to TftpPreferences when the
 * Eclipse preference framework asks for them.
 */
package com.alrarix.tools.ide.tftp.core;

import com.alrarix.tools.ide.tftp.internal.ui.TftpPreferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	
	public void initializeDefaultPreferences() {
		TftpPreferences.initDefaults();
	}	
}
