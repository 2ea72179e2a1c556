package com.alrarix.tools.ide.SystemProfiler.whybutton;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in of the "why running" backtrace view; holds the shared instance.
 */
public class WhyButtonPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.SystemProfiler.whybutton"; //$NON-NLS-1$

	private static WhyButtonPlugin plugin;

	public WhyButtonPlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static WhyButtonPlugin getDefault() {
		return plugin;
	}

	/**
	 * The plug-in id, as used for status objects.
	 */
	public static String getId() {
		return PLUGIN_ID;
	}
}
