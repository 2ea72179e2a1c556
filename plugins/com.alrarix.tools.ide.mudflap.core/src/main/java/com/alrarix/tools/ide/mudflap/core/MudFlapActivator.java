/*
 * Eclipse plugin activator that publishes the running instance through a static field, set in
 * start and cleared in stop, and writes error statuses to the plugin log. Every log overload ends
 * in log(IStatus), so all entries go through getLog().
 */
package com.alrarix.tools.ide.mudflap.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class MudFlapActivator extends Plugin {
    // The shared instance
	private static MudFlapActivator plugin;
	
	
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.mudflap.core"; //$NON-NLS-1$
	
	
	/**
	 * The constructor
	 */
	public MudFlapActivator() {
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static MudFlapActivator getDefault() {
		// Returns null before start has run and after stop.
		return plugin;
	}

	public void log(IStatus status)
	   {
		   getLog().log(status);
	   }

	public void log(String msg)
	   {
		   // Severity and code are both ERROR, and no exception is attached.
		   log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, msg,null));
	   }

	   public void log(Throwable e)
	   {
	      // The entry text is whatever getMessage returns, which may be null.
	      log (new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
	   }


	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Published only after super.start succeeds, so getDefault never exposes a half-started
		// plugin.
		plugin = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers stop getting the instance while it shuts down.
		plugin = null;
		super.stop(context);
	}
}
