package com.alrarix.tools.ide.SystemProfiler.CPUUsage;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in of the CPU Usage pane; holds the shared instance whose preference store keeps the
 * chart and table settings.
 */
public class CPUUsagePlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.SystemProfiler.CPUUsage"; //$NON-NLS-1$

	private static CPUUsagePlugin plugin;

	public CPUUsagePlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static CPUUsagePlugin getDefault() {
		return plugin;
	}
}
