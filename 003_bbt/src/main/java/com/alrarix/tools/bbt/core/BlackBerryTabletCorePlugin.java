/*
 * Keeps the running plug-in instance in a static field, set by start and cleared by stop, so the
 * static helpers can reach the bundle, its log and its preferences. trace prints to standard
 * output when no instance is running; otherwise it prints only when the plug-in is debugging and
 * the debug option is "true". The status helpers all build ERROR statuses. createCoreException,
 * createStatus and the log and error methods go through getDefault, so they need a started
 * instance; createError uses PLUGIN_ID instead.
 */
package com.alrarix.tools.bbt.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

public class BlackBerryTabletCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.bbt.core";
	public static final String TRACE = PLUGIN_ID + "/debug"; //$NON-NLS-1$

	public static void trace(String trace) {

	    if (BlackBerryTabletCorePlugin.getDefault() == null) {
	        System.out.println(trace);
	    } else {
	        // Boolean.valueOf gives false for a missing (null) option, so tracing stays off unless
	        // the option is set to "true".
	        String value = Platform.getDebugOption(BlackBerryTabletCorePlugin.TRACE);
	        if (BlackBerryTabletCorePlugin.getDefault().isDebugging()
	                && Boolean.valueOf(value)) {
	            System.out.println(trace);
	        }
	    }
	}

	private static BlackBerryTabletCorePlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Assigned after super.start, so getDefault only returns an instance whose bundle has
		// started.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so helpers that call getDefault see null while the bundle
		// shuts down.
		plugin = null;
		super.stop(context);
	}

	public static BlackBerryTabletCorePlugin getDefault() {
		return plugin;
	}

	 public IEclipsePreferences getPreferenceStore() {
	        // Returns the instance-scope preference node named after the bundle's symbolic name.
	        return new InstanceScope().getNode(getBundle().getSymbolicName());
	    }

	public static CoreException createCoreException(String message,
			Throwable e) {
		return new CoreException(new Status(IStatus.ERROR, getDefault()
				.getBundle().getSymbolicName(), 1, message, e));
	}

	public static IStatus createStatus(String message) {
		return new Status(IStatus.ERROR, getDefault().getBundle()
				.getSymbolicName(), message);
	}

	public static IStatus createError(String message, Object... arguments) {
		// NLS.bind fills numbered placeholders, for example "Missing {0}" bound with "sdk" gives
		// "Missing sdk".
		return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, NLS.bind(
				message, arguments), null);
	}

	/**
	 * Logs an status.
	 * 
	 * @param status
	 *            the log entry
	 */
	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Logs an error message.
	 * 
	 * @param message
	 *            the log entry
	 */
	public static void error(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, null));
	}

	/**
	 * Logs an error message.
	 * 
	 * @param exception
	 *            the log entry
	 */
	public static void error(Exception exception) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, exception
				.getMessage(), exception));
	}

	/**
	 * Logs an exception with a message.
	 * 
	 * @param message
	 *            the log entry
	 * @param t
	 *            the exception to log
	 */
	public static void error(String message, Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, t));
	}
}
