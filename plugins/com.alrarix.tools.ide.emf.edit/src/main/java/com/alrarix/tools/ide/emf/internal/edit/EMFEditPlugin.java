/*
 * Activates the bundle and exposes its logging and status-building helpers through static methods.
 * start records the running instance and bundle context and swaps in a status helper bound to the
 * bundle, and stop reverts all three. Each static forwarder delegates to whichever helper is
 * current at call time.
 */
package com.alrarix.tools.ide.emf.internal.edit;

import com.alrarix.tools.utils.StatusHelper;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class EMFEditPlugin implements BundleActivator {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.emf.edit";
	
	private static EMFEditPlugin instance;
	private static BundleContext context;
	/**
	 * Starts as StatusHelper.DEFAULT, so log and the status factories work before start and after
	 * stop.
	 */
	private static StatusHelper statusHelper = StatusHelper.DEFAULT;
	
	static BundleContext getContext() {
		return context;
	}

	/**
	 * Access to singleton instance for accessing plugin resources and functionality.
	 */
	public static EMFEditPlugin getInstance() {
		return instance;
	}

	public EMFEditPlugin() {
		super();
	}

	/**
	 * Called by the OSGi framework; until it runs, getInstance and getContext return null.
	 */
	public void start(BundleContext bundleContext) throws Exception {
		instance = this;
		context = bundleContext;
		
		// replace the default status helper with one bound to this bundle
		statusHelper = new StatusHelper(bundleContext.getBundle());
	}

	public void stop(BundleContext bundleContext) throws Exception {
		// Reverting to the default rather than null keeps the static forwarders callable after the
		// bundle stops.
		statusHelper = StatusHelper.DEFAULT;
		context = null;
		instance = null;
	}

	// method forwarders, so clients need only access this class
	
	public static void log(IStatus status) {
		statusHelper.log(status);
	}
	public static IStatus error(String message, Throwable t) {
		return statusHelper.error(message, t);
	}

	public static IStatus warning(String message, Throwable t) {
		return statusHelper.warning(message, t);
	}
		
	public static IStatus summarize(String message, Iterable<? extends IStatus> problems) {
		return statusHelper.summarize(message, problems);
	}

	public static IStatus multiStatus(String message, IStatus ... problems) {
		return statusHelper.multiStatus(message, problems);
	}
	
	public static IStatus multiStatus(String message, Iterable<? extends IStatus> problems) {
		return statusHelper.multiStatus(message, problems);
	}
}
