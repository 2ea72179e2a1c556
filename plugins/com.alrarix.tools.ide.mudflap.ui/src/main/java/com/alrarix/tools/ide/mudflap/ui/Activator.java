/*
 * Holds the plugin lifecycle and is the shared entry point for the workspace, the progress
 * service, images, logging and debug tracing. start publishes the instance in the static field and
 * stop clears it, so getDefault returns null and trace prints nothing outside that period. Images
 * load lazily into the plugin's image registry, keyed by their bundle-relative path.
 */
package com.alrarix.tools.ide.mudflap.ui;

import java.util.Calendar;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.mudflap.ui";
	//The shared instance.
	private static Activator plugin;

	public static Activator getDefault()
	{
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path)
	{
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	public static IProgressService getProgressService()
	{
	    return PlatformUI.getWorkbench().getProgressService();
	}
	  
	public static IWorkspace getWorkspace()
	{
	    return ResourcesPlugin.getWorkspace();
	}
	  
	/**
	 * Prints only while the plugin is active and running in debug mode; in every other case the
	 * message is dropped.
	 */
	public static synchronized void trace(String debugInfo)
	{
		Activator plugin = getDefault();
		if (plugin != null && plugin.isDebugging())
			printMsg(debugInfo);
	}

	private static synchronized void printMsg(String debugInfo)
	{
		Calendar calendar = Calendar.getInstance();

		// The time fields are not zero-padded, so 9:05:03 prints as <9:5:3>.
		String msg = "<";
		msg += Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));
		msg += ":";
		msg += Integer.toString(calendar.get(Calendar.MINUTE));
		msg += ":";
		msg += Integer.toString(calendar.get(Calendar.SECOND));
		msg += "> ";
		System.out.print(msg);

		// Long messages wrap. While more than 200 characters remain, the first 100 print with a
		// trailing backslash. A 250 character message prints 100 characters and a backslash, then
		// the last 150 on one line.
		while (debugInfo.length() > 200)
		{
			String partial = debugInfo.substring(0, 100);
			debugInfo = debugInfo.substring(100);
			System.out.println(partial + "\\");
		}

		System.out.println(debugInfo);
	}

	public Image getImage(String key)
	{
		ImageRegistry registry = getImageRegistry();
		Image image = registry.get(key);
		// The first request for a key builds a descriptor from this plugin's bundle and registers
		// it. Later requests reuse the registry's image.
		if (image == null)
		{
			ImageDescriptor descriptor = getImageDescriptor(key);
			registry.put(key, descriptor);
			image = registry.get(key);
		}
		return image;
	}

	public void log(IStatus status)
	{
		getLog().log(status);
	}

	public void log(String message)
	{
		// Plain messages are logged at ERROR severity, and ERROR is also used as the status code.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, message, null));
	}

	public void log(Throwable e)
	{
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, e.getMessage(), e));
	}

	
	public Activator()
	{
		super();
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// The instance is published only after the superclass start returns without throwing.
		plugin = this;
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception
	{
		// The instance is cleared before the superclass stop, so trace calls made during shutdown
		// print nothing.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Widens the inherited protected method to public, so wizard pages can persist dialog settings
	 * when they need to.
	 */
	public void saveDialogSettings()
	{
		super.saveDialogSettings();
	}

}
