/*
 * Activator of the remote package UI bundle: start and stop set and clear the shared instance that
 * getDefault returns.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the remote package UI; its dialog settings keep the folders last browsed.
 */
public class RemotePackageUiPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.remotepackage.ui"; //$NON-NLS-1$

	private static RemotePackageUiPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start completes, so getDefault returns null until then.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null while the bundle stops.
		plugin = null;
		super.stop(context);
	}

	public static RemotePackageUiPlugin getDefault() {
		return plugin;
	}

	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}
}
