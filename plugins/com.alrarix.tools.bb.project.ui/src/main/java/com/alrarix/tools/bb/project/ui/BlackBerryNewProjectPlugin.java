package com.alrarix.tools.bb.project.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Activator of the device new-project plug-in; its error log is used by the project generator.
 */
public class BlackBerryNewProjectPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.bb.project.ui"; //$NON-NLS-1$

	// The shared instance
	private static BlackBerryNewProjectPlugin plugin;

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

	public static BlackBerryNewProjectPlugin getDefault() {
		return plugin;
	}

	public static void error(String message) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message));
	}
}
