package com.alrarix.tools.bbt.internal.core.signing;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class SigningPreferencesInitializer extends AbstractPreferenceInitializer {

	public SigningPreferencesInitializer() {}

	/**
	 * When defaults are initialized, DEVELOPER_CERTIFICATE_PATH defaults to an empty string in the
	 * plug-in's default scope.
	 */
	public void initializeDefaultPreferences() {
		IEclipsePreferences settings = DefaultScope.INSTANCE.getNode(BlackBerryTabletCorePlugin.getDefault().getBundle().getSymbolicName());
		settings.put("DEVELOPER_CERTIFICATE_PATH", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
