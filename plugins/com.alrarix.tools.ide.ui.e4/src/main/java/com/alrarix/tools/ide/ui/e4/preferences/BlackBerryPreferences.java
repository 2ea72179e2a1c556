/*
 * Static helpers read and write settings in the activator's JFace preference store by key.
 * Per-perspective toolbar flags use the base key plus "." plus the perspective id.
 */
package com.alrarix.tools.ide.ui.e4.preferences;

import com.alrarix.tools.ide.ui.e4.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

public class BlackBerryPreferences extends AbstractPreferenceInitializer {

	final static public String TOOLBAR_SHOW_ADVANCED = "toolbar.showAdvanced"; //$NON-NLS-1$
	final static public String TOOLBAR_HIDE_MAIN = "toolbar.hideMain"; //$NON-NLS-1$
	final static public String TOOLBAR_ADDITIONS = "toolbar.additions"; //$NON-NLS-1$

	/**
	 * Every accessor goes through this, so each call needs the activator's default instance to
	 * exist.
	 */
	public static IPreferenceStore getPreferenceStore() {
		return Activator.getDefault().getPreferenceStore();
	}

	/**
	 * No defaults are registered, so unset keys fall back to the store's built-in defaults, such
	 * as false for the toolbar flags.
	 */
	@Override
	public void initializeDefaultPreferences() {
	}

	public static String getStringPreference(final String preference) {
		return getPreferenceStore().getString(preference);
	}

	public static boolean getBooleanPreference(final String preference) {
		return getPreferenceStore().getBoolean(preference);
	}

	public static int getIntPreference(final String preference) {
		return getPreferenceStore().getInt(preference);
	}

	public static void setPreference(final String preference, final String value) {
		getPreferenceStore().setValue(preference, value);
	}

	public static void setPreference(final String preference, final boolean value) {
		getPreferenceStore().setValue(preference, value);
	}

	/**
	 * For perspective "p1" this reads "toolbar.showAdvanced.p1"; the setter below must build the
	 * identical key or writes would be invisible here.
	 */
	public static boolean isAdvancedToolbarVisible(final String perspectiveId) {
		String key = TOOLBAR_SHOW_ADVANCED + "." + perspectiveId; //$NON-NLS-1$
		return getPreferenceStore().getBoolean(key);
	}

	public static void setAdvancedToolbarVisible(final String perspectiveId, final boolean value) {
		String key = TOOLBAR_SHOW_ADVANCED + "." + perspectiveId; //$NON-NLS-1$
		getPreferenceStore().setValue(key, value);
	}

	/**
	 * The hidden and advanced flags for one perspective are stored under separate keys.
	 */
	public static boolean isMainToolbarHidden(final String perspectiveId) {
		String key = TOOLBAR_HIDE_MAIN + "." + perspectiveId; //$NON-NLS-1$
		return getPreferenceStore().getBoolean(key);
	}

	public static void setMainToolbarHidden(final String perspectiveId, final boolean value) {
		String key = TOOLBAR_HIDE_MAIN + "." + perspectiveId; //$NON-NLS-1$
		getPreferenceStore().setValue(key, value);
	}

	/**
	 * This is one global key, not split per perspective.
	 */
	public static String getToolBarAdditions() {
		return getPreferenceStore().getString(TOOLBAR_ADDITIONS);
	}
}
