/*
 * Plug-in lifecycle for the sessions bundle. start publishes the shared instance, stop saves the
 * sessions and then clears it, and log records errors under the plug-in id.
 */
package com.alrarix.tools.ide.common.sessions.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the sessions plug-in: keeps the shared instance and logs errors.
 */
public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.common.sessions"; //$NON-NLS-1$

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Saving runs while plugin is still set, because the sessions manager finds its store file
		// through getDefault and skips writing when that is null.
		QSessionsManager.getInstance().save();
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public void log(Throwable e) {
		getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
	}
}
