package com.alrarix.tools.ide.sdk.indexer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator of the SDK header indexer: once the workbench starts the PDOM generator
 * (SdkIndexerStartup), it watches SDK installs until the bundle stops.
 */
public class SDKIndexerPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.sdk.indexer"; //$NON-NLS-1$

	private static SDKIndexerPlugin plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		SdkPdomGenerator.getInstance().shutdown();
		plugin = null;
		super.stop(context);
	}

	public static SDKIndexerPlugin getDefault() {
		return plugin;
	}

	public static void error(String msg, Throwable exception) {
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, msg, exception));
	}
}
