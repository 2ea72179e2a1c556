package com.alrarix.tools.ide.bbt.target.core;

import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetCore;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Device target preferences: the SSH key used to connect to devices and the checks made before a
 * launch. They live in the instance scope of the target core plug-in.
 */
public class BBTTargetPreferences {

	public static final String SSH_KEY_PATH = "BBTOS_TARGET_SSH_KEY_PREF"; //$NON-NLS-1$
	public static final String IGNORE_API_LEVEL_MISMATCH = "ignoreBaselineMismatch"; //$NON-NLS-1$
	public static final String DEBUG_WITH_SYMBOLS_MISMATCH = "debugWithSymbolsMismatch"; //$NON-NLS-1$

	private static final List<IBBTTargetPreferenceListener> listeners = new CopyOnWriteArrayList<IBBTTargetPreferenceListener>();

	private BBTTargetPreferences() {
	}

	private static IEclipsePreferences node() {
		return BBTTargetCore.getDefault().getPreferenceStore();
	}

	/**
	 * @return the public key in the .rim folder of the user's home
	 */
	public static String getDefaultSSHKeyPath() {
		return new File(new File(System.getProperty("user.home"), ".rim"), "bbt_id_rsa.pub").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public static boolean isUsingDefaultPath() {
		return node().get(SSH_KEY_PATH, null) == null;
	}

	public static String getSSHKeyPath() {
		return node().get(SSH_KEY_PATH, getDefaultSSHKeyPath());
	}

	/**
	 * @param path the key file, or null for the default one
	 */
	public static void setSSHKeyPath(String path) {
		if (path == null)
			node().remove(SSH_KEY_PATH);
		else
			node().put(SSH_KEY_PATH, path);
		changed(SSH_KEY_PATH);
	}

	public static boolean getIgnoreAPILevelMismatchDefault() {
		return false;
	}

	public static boolean isIgnoreAPILevelMismatch() {
		return node().getBoolean(IGNORE_API_LEVEL_MISMATCH, getIgnoreAPILevelMismatchDefault());
	}

	public static void setIgnoreAPILevelMismatch(boolean ignore) {
		node().putBoolean(IGNORE_API_LEVEL_MISMATCH, ignore);
		changed(IGNORE_API_LEVEL_MISMATCH);
	}

	public static boolean getDebugWithSymbolsMismatchDefault() {
		return false;
	}

	public static boolean isDebugWithSymbolsMismatch() {
		return node().getBoolean(DEBUG_WITH_SYMBOLS_MISMATCH, getDebugWithSymbolsMismatchDefault());
	}

	public static void setDebugWithSymbolsMismatch(boolean debug) {
		node().putBoolean(DEBUG_WITH_SYMBOLS_MISMATCH, debug);
		changed(DEBUG_WITH_SYMBOLS_MISMATCH);
	}

	public static void addListener(IBBTTargetPreferenceListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(IBBTTargetPreferenceListener listener) {
		listeners.remove(listener);
	}

	private static void changed(String key) {
		try {
			node().flush();
		} catch (BackingStoreException e) {
			BBTTargetCore.log(e);
		}
		BBTTargetPreferenceChangeEvent event = new BBTTargetPreferenceChangeEvent(key);
		for (IBBTTargetPreferenceListener listener : listeners) {
			listener.preferenceChanged(event);
		}
	}
}
