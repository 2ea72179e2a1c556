/*
 * Once the workbench context exists, compares the stored UI version in instance preferences with
 * UIVERSION, reading 0 when absent. On a mismatch, it stores the new version, sets the
 * clearPersistedState system property and flushes, logging any write failure.
 */
package com.alrarix.tools.ide.ui.e4;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.osgi.service.prefs.BackingStoreException;

public class QNXLifeCycleManager {
	private static final String UIVERSION_KEY = "uiVersion";
	private static final int UIVERSION = 1;
	private IEclipsePreferences node;

	@PostContextCreate
	void contextCreate() {
		node = InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		int oldVersion = node.getInt(UIVERSION_KEY, 0);
		if (!(oldVersion == UIVERSION)) {
			node.putInt(UIVERSION_KEY, UIVERSION);
			System.setProperty("clearPersistedState", Boolean.TRUE.toString());
			try {
				node.flush();
			} catch (BackingStoreException e) {
				Activator.log(e);
			}
		}
	}

}
