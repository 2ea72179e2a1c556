package com.alrarix.tools.ide.updater;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Activator of the qconn updater. The action reads its bundled resources and writes its log
 * through the shared instance, which exists only while the bundle is started.
 */
public class QconnUpdaterPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.updater"; //$NON-NLS-1$

	// The shared instance
	private static QconnUpdaterPlugin plugin;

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

	/**
	 * Returns the shared instance
	 */
	public static QconnUpdaterPlugin getDefault() {
		return plugin;
	}
}
