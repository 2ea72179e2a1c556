package com.alrarix.tools.ide.remotepackage.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class RemotePackageCorePlugin extends Plugin {
	/**
	 * The plug-in identifier of the Remote Package Core (value
	 * <code>com.alrarix.tools.ide.remotepackage.core</code>).
	 */
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.remotepackage.core"; //$NON-NLS-1$

	//The shared instance.
	private static RemotePackageCorePlugin plugin;
	
	/**
	 * The constructor.
	 */
	public RemotePackageCorePlugin() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass start succeeds, so getDefault() stays null if startup
		// fails.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before the superclass stop, so logging during or after shutdown fails fast
		// instead of using a stopping plugin.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static RemotePackageCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * A CoreException already carries a status, so it is logged as is; any other throwable is
	 * wrapped as an error status.
	 */
	public static void log(Throwable e) {
		if (e instanceof CoreException) {
			log(((CoreException) e).getStatus());
		} else {
			log(getStatus(e));
		}
	}
	
	public static void log(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
	}
	
	public static void log(String message, Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, e));
	}
	
	public static Status getStatus(Throwable e) {
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e);
	}

	public static void log(IStatus status) {
		// Works only while the plugin is started: getDefault() is null otherwise, which makes this
		// throw NullPointerException.
		getDefault().getLog().log(status);
	}

}
