package com.alrarix.tools.ide.remotepackage.ui.svn.preferences;

import com.alrarix.tools.ide.remotepackage.ui.svn.RemotePackageUiSvnPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Initialize remote package definition manager default preferences
 * 
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
	 */
	public void initializeDefaultPreferences() {
		// This is the same plugin store the preference page binds to in init, so these defaults
		// are what the page shows and restores.
		IPreferenceStore store = RemotePackageUiSvnPlugin.getDefault()
				.getPreferenceStore();
		intializeDefaultPreferences(store);
	}

	/**
	 * Initialize remote package definition manager default preferences
	 */
	private void intializeDefaultPreferences(IPreferenceStore store) {
		//true if the remote package manager definition location uses the default location
		store.setDefault(PreferenceConstants.PACKAGE_DEFINITION_FILE_DEFAULT, true);
		
		// An empty location is harmless while the default flag is true, because the page reads the
		// location only when the flag is false.
		store.setDefault(PreferenceConstants.PACKAGE_DEFINITION_FILE_LOCATION, ""); //$NON-NLS-1$
	}
	
}
