/*
 * Keeps a static reference to the running plugin between start and stop, and offers static helpers
 * for plugin images, named dialog-settings sections and error logging. Every log overload builds
 * an ERROR status for this plugin and hands it to log(IStatus), which writes to standard error
 * when no plugin instance is registered.
 */
package com.alrarix.tools.ide.systembuilder2.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.systembuilder2.ui";
	
	private static Activator plugin;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the base start has finished, so getDefault never hands out a half-started
		// plugin.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before the base stop, so log calls made during shutdown go to standard error.
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
	
	public static IDialogSettings getDialogSettings(String sectionName) {
		// Needs a started plugin, because getDefault() is null before start and after stop.
		IDialogSettings settings = getDefault().getDialogSettings();
		IDialogSettings result = settings.getSection(sectionName);
		// The section is created on first request, so callers never receive null.
		if(result == null) {
			result = settings.addNewSection(sectionName);
		}
		return result;
	}
	
	public static void log(IStatus status) {
		if (getDefault() == null) {
			System.err.println(status);
		} else {
			getDefault().getLog().log(status);
		}
	}
	
	public static void log(Throwable e) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
	}
	
	public static void log(String message, Throwable e) {
		// A null exception message ends the text in ": null".
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message + ": " + e.getMessage(), e));
	}
	
	public static void log(String message) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
	}
}
