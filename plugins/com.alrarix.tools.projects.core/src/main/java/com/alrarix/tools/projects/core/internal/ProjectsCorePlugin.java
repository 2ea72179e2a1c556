package com.alrarix.tools.projects.core.internal;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the project massage core; the registries log through it.
 */
public class ProjectsCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.projects.core"; //$NON-NLS-1$

	private static ProjectsCorePlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static ProjectsCorePlugin getDefault() {
		return plugin;
	}
}
