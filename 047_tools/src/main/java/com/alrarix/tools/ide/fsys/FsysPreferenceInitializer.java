package com.alrarix.tools.ide.fsys;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

public class FsysPreferenceInitializer extends AbstractPreferenceInitializer {
	
	/**
	 * By default, the remote console opens. The key is FSYS_OPEN_REMOTE_CONSOLE in the plugin
	 * preferences.
	 */
	public void initializeDefaultPreferences() {
		Preferences p = FsysPlugin.getDefault().getPluginPreferences();
		
		p.setDefault( IFsysConstants.FSYS_OPEN_REMOTE_CONSOLE, true);		
	}
}
