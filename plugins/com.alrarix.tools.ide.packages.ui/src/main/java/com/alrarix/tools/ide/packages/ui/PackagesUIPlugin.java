package com.alrarix.tools.ide.packages.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class of the package import wizards.
 */
public class PackagesUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.packages.ui"; //$NON-NLS-1$

	//The shared instance.
	private static PackagesUIPlugin plugin;

	/**
	 * The constructor.
	 */
	public PackagesUIPlugin() {
		super();
		plugin = this;
	}

	/**
	 * Returns the shared instance.
	 */
	public static PackagesUIPlugin getDefault() {
		return plugin;
	}
}
