package com.alrarix.tools.bbt.xml.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the descriptor editor framework.
 */
public class BBTXMLPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.bbt.xml"; //$NON-NLS-1$

	private static BBTXMLPlugin plugin;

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

	public static BBTXMLPlugin getDefault() {
		return plugin;
	}

	public static void error(String message, Throwable e) {
		if (plugin != null) {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, e));
		}
	}
}
