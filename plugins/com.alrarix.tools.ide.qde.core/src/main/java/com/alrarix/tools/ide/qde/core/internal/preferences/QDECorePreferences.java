package com.alrarix.tools.ide.qde.core.internal.preferences;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Preferences of the QDE core plug-in: the workspace ones, or a project's ones when a project is
 * given. A toolchain is stored by its ID.
 */
public class QDECorePreferences {

	private QDECorePreferences() {
	}

	private static IEclipsePreferences node(IProject project) {
		return project == null ? InstanceScope.INSTANCE.getNode(QdeCorePlugin.PLUGIN_ID)
				: new ProjectScope(project).getNode(QdeCorePlugin.PLUGIN_ID);
	}

	/**
	 * @return the toolchain stored under the key, or null when none is stored or it no longer exists
	 */
	public static IForeignToolchain getForeignToolchain(IProject project, String key) {
		String id = node(project).get(key, null);
		return id == null ? null : IForeignToolchain.Registry.INSTANCE.getToolchain(id);
	}

	public static void setForeignToolchain(IProject project, String key, IForeignToolchain toolchain) {
		node(project).put(key, toolchain.getID());
	}

	public static void revertForeignToolchain(IProject project, String key) {
		node(project).remove(key);
	}

	public static void save() {
		try {
			node(null).flush();
			for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
				if (project.isOpen()) {
					node(project).flush();
				}
			}
		} catch (BackingStoreException e) {
			QdeCorePlugin.log(e);
		}
	}
}
