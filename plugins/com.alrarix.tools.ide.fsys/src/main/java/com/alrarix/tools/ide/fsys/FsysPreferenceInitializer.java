/*
 * Supplies the plugin's default preference values, which here means turning the remote console
 * option on.
 */
package com.alrarix.tools.ide.fsys;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;

public class FsysPreferenceInitializer extends AbstractPreferenceInitializer {
	
	public void initializeDefaultPreferences() {
		// Default scope is only a fallback, so a value saved in instance scope still overrides
		// this.
		DefaultScope.INSTANCE.getNode(FsysPlugin.PLUGIN_ID).putBoolean( IFsysConstants.FSYS_OPEN_REMOTE_CONSOLE, true);		
	}
}
