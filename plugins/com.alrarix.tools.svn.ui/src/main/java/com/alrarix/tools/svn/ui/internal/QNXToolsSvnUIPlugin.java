/*
 * Eclipse UI plug-in activator that keeps the running instance in a static field between start and
 * stop, so other classes reach its log and image lookup through getDefault.
 */
package com.alrarix.tools.svn.ui.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class QNXToolsSvnUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.svn.ui";
	private static QNXToolsSvnUIPlugin plugin;
	
	public QNXToolsSvnUIPlugin() {
		super();
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the superclass has started and cleared in stop before shutdown, so
		// getDefault returns null outside that window.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static QNXToolsSvnUIPlugin getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	public void log(IStatus status){
		getLog().log(status);
	}
	
	public void logWarning(String warning){
		getLog().log(new Status(Status.WARNING, getBundle().getSymbolicName(), warning));
	}

	/**
	 * Uses the throwable's localized message as the status text and attaches the throwable itself
	 * to the logged status.
	 */
	public void logWarning(Throwable exc){
		getLog().log(new Status(Status.WARNING, getBundle().getSymbolicName(), exc.getLocalizedMessage(), exc));
	}
}
