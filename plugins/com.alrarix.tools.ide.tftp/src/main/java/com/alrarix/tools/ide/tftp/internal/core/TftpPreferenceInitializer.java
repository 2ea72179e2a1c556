/*
 * Sets the defaults for the TFTP server preferences in the plugin's preference store and defines
 * the keys used to read them; only three of the five keys get a default here.
 */
package com.alrarix.tools.ide.tftp.internal.core;

import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Default preferences for the TFTP Server Preferences
 * 
 */
public class TftpPreferenceInitializer extends AbstractPreferenceInitializer {

	/**
	 * Each key is the name a value is stored under, so renaming one loses any value saved under
	 * the old name.
	 */
	public static final String TFTP_PREF_NETWORK_NAME       = "tftp.network.name"; //$NON-NLS-1$
    public static final String TFTP_PREF_USE_ANY_ADDRESS    = "tftp.network.any";  //$NON-NLS-1$
	public static final String TFTP_PREF_NETWORK_PORT       = "tftp.network.port"; //$NON-NLS-1$
	public static final String TFTP_PREF_CLEAR_COMPLETED_REQUESTS = "tftp.clearCompleteRequestsOnStart"; //$NON-NLS-1$
	
	public static final String TFTP_PREF_STREAM_PROVIDER = "tftp.stream.provider"; //$NON-NLS-1$
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
		// Completed requests are kept by default.
		prefs.setDefault(TFTP_PREF_CLEAR_COMPLETED_REQUESTS, false);
		prefs.setDefault(TFTP_PREF_USE_ANY_ADDRESS, true);
		// 69 is the well-known TFTP port.
		prefs.setDefault(TFTP_PREF_NETWORK_PORT, 69);
	}
}
