package com.alrarix.tools.projects.ui.internal;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the project massage UI; the handlers and the action UI registry log through it.
 */
public class ProjectsUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.projects.ui"; //$NON-NLS-1$

	private static ProjectsUIPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ProjectsUIPlugin getDefault() {
		return plugin;
	}
}
