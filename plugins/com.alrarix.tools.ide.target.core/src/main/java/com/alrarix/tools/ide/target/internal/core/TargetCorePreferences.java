/*
 * Wraps one PreferenceManager for this plugin in static methods: it reads and writes the active
 * target name, and forwards saving and listener registration for a given project to that manager.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.core.preferences.IPreferenceListener;
import com.alrarix.tools.ide.core.preferences.PreferenceManager;

import org.eclipse.core.resources.IProject;

public class TargetCorePreferences {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private TargetCorePreferences(){}

	private static final PreferenceManager mgr =
		new PreferenceManager("com.alrarix.tools.ide.target.core"); //$NON-NLS-1$

	public static final String ACTIVE_TARGET = "active.target"; //$NON-NLS-1$

	public static String getActiveTarget() {
		return (String) mgr.get(ACTIVE_TARGET);
	}

	public static void setActiveTarget(String name) {
		// A null name is not stored; it reverts the key to its default instead.
		if (name != null) {
			mgr.put(ACTIVE_TARGET, name);
		} else {
			mgr.revertToDefault(ACTIVE_TARGET, null);
		}
	}

	public static void save() {
		save(null);
	}

	public static void save(IProject project) {
		mgr.save(project);
	}

	public static void addListener(IProject project, IPreferenceListener l, String... key) {
		mgr.addListener(project, l, key);
	}

	public static void removeListener(IProject project, IPreferenceListener l, String... key) {
		mgr.removeListener(project, l, key);
	}

}
