package com.alrarix.tools.ide.core;

import com.alrarix.tools.ide.core.preferences.IPreferenceListener;
import com.alrarix.tools.ide.core.preferences.PreferenceManager;

import org.eclipse.core.resources.IProject;

/**
 * The preferences of <code>com.alrarix.tools.ide.core</code>: the active project and whether it
 * follows the active editor or selection.
 */
public class QnxIdeCorePreferences {

	/** Whether the active project follows the active editor or selection. */
	public static final String ACTIVE_PROJECT_LINK = "active.project.link"; //$NON-NLS-1$

	/** The name of the active project. */
	public static final String ACTIVE_PROJECT = "active.project"; //$NON-NLS-1$

	private static final PreferenceManager mgr = new PreferenceManager(QNXIdePlugin.PLUGIN_ID);

	private QnxIdeCorePreferences() {
	}

	public static boolean isActiveProjectLinkedToEditor() {
		return mgr.getBoolean(ACTIVE_PROJECT_LINK);
	}

	/**
	 * Makes the project the active project of the workspace and saves the choice.
	 */
	public static void setActiveProject(IProject project) {
		mgr.put(ACTIVE_PROJECT, project == null ? null : project.getName());
		mgr.save(null);
	}

	public static void addListener(IProject project, IPreferenceListener l, String... key) {
		mgr.addListener(project, l, key);
	}

	public static void removeListener(IProject project, IPreferenceListener l, String... key) {
		mgr.removeListener(project, l, key);
	}
}
