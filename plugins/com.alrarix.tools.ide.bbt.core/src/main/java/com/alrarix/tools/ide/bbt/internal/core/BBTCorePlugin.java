/*
 * Keeps the running plug-in in a static field from start to stop, so getDefault and error can
 * reach it.
 */
package com.alrarix.tools.ide.bbt.internal.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the device IDE core plug-in.
 */
public class BBTCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.bbt.core"; //$NON-NLS-1$

	private static BBTCorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static BBTCorePlugin getDefault() {
		return plugin;
	}

	public static void error(String message, Throwable e) {
		// Before start or after stop there is no log to write to, so the error is dropped.
		if (plugin != null)
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
	}
}
