package com.alrarix.tools.ide.sysinfo.log.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

public class SysinfoLogCorePlugin extends Plugin {

	private static final int INTERNAL_ERROR = -1;
	private static SysinfoLogCorePlugin plugin;
	private SysinfoLogManager fLogManager;

	/**
	 * Constructor
	 */
	public SysinfoLogCorePlugin() {
		// The instance the platform constructs becomes the shared one. getDefault returns null
		// until this runs.
		plugin = this;
	}

	/**
	 * Returns the singleton instance of the plugin
	 * 
	 * @return
	 */
	public static SysinfoLogCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the manager that is used to manage sysinfo launches and logs.
	 * 
	 * @return
	 */
	public SysinfoLogManager getLogManager() {
		// Created on first request and reused afterwards.
		if (fLogManager == null) {
			fLogManager = new SysinfoLogManager();
		}
		return fLogManager;
	}


	/**
	 * Logs a message and exception
	 * 
	 * @param message
	 * @param throwable
	 */
	static public void logMessage(String message, Throwable throwable) {
		// Create the status message and feed it to the logger
		log(new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, message, throwable));
	}

	/**
	 * Logs an IStatus object
	 * 
	 * @param status
	 */
	static public void log(IStatus status) {
		// getDefault() is dereferenced, so this needs the plugin to have been constructed.
		getDefault().getLog().log(status);
	}

	/**
	 * Logs a CoreException (includes any status objects associated with the exception)
	 * 
	 * @param e
	 */
	static public void log(CoreException e) {
		MultiStatus multi_status = new MultiStatus(getUniqueIdentifier(), INTERNAL_ERROR,
				"Error logged from Target Core: ", e);
		// The exception's own status and its children are added, so nested problems show in one
		// log entry.
		multi_status.add(e.getStatus());
		log(multi_status);
	}

	/**
	 * Logs a Throwable exception (not including status objects)
	 * 
	 * @param t
	 */
	static public void log(Throwable t) {
		IStatus status = new Status(IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR,
				"Error logged from Target Core: ", t);
		log(status);
	}

	/**
	 * Returns the plugin's unique identifier
	 * 
	 * @return
	 */
	static public String getUniqueIdentifier() {
		// Handle possible null in diagnostics
		if (plugin == null) {
			// Fallback id so status objects can still be built before the plugin exists.
			return "com.alrarix.tools.ide.sysinfo.log.core"; //$NON-NLS-1$
		}
		return getDefault().getBundle().getSymbolicName();
	}
}
