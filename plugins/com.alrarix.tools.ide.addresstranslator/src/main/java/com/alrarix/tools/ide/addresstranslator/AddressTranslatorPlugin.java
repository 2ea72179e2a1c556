package com.alrarix.tools.ide.addresstranslator;

import java.util.Calendar;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class AddressTranslatorPlugin extends AbstractUIPlugin {
	private static AddressTranslatorPlugin plugin;
	private ResourceBundle resourceBundle;
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.addresstranslator";	
	private static boolean DEBUG = false;

	public AddressTranslatorPlugin() {
		super();
		// The shared instance is set on construction, so getDefault() is non-null from here on,
		// even before start() runs.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.addresstranslator.AddressTranslatorPluginResources");
		} catch (MissingResourceException x) {
			// A null bundle makes getResourceString return every key unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	    // The option is read only here, so debugEnabled() is false until start(). Any value other
	    // than a trimmed, case-insensitive "true" counts as false.
	    DEBUG = getBooleanDebugOption("com.alrarix.tools.ide.addresstranslator/debug", false);		
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static AddressTranslatorPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Requires a constructed plugin, because getDefault() is dereferenced here without a null
		// check.
		ResourceBundle bundle= AddressTranslatorPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null ? bundle.getString(key) : key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Log a simple string 
	 * 
	 * @param note
	 */
	static public void log(String note) {
		final int code = IStatus.INFO;
		final int severity = IStatus.INFO;
		AddressTranslatorPlugin.log(new Status(severity, PLUGIN_ID, code, note, null));		
	}	
	
	/**
	*  Logs the specified status
	*/
	static public void log(IStatus status) {
		
		if (AddressTranslatorPlugin.getDefault() == null) {			
			// if something went wrong during start, we may not have a logging service...
			System.err.println("Error: " + status.getMessage());
			return;
		}
		AddressTranslatorPlugin.getDefault().getLog().log(status);
	}

	/**
	*  Logs the specified throwable
	*/
	static public void log(Throwable t) {
		final int code = 1;
		final int severity = IStatus.ERROR;
		// The message may be null. The throwable is still attached to the status.
		final String message = t.getMessage();
		AddressTranslatorPlugin.log(new Status(severity, PLUGIN_ID, code, message, t));
	}
	
	public static synchronized void trace(String id) {
		// This is gated by the platform's isDebugging flag, not by the DEBUG option read in
		// start().
		if ((null != plugin) && (plugin.isDebugging()))
		{			
			printMsg("addresstrans " + id);
		}
	}
	
	private static synchronized void printMsg(String msg) 
	{		
		final int MAX_LENGTH = 200;
		Calendar cal = Calendar.getInstance();
		String output = new String();

		//Calendar has no format function, so format manually
		output += "<" + Integer.toString(cal.get(Calendar.HOUR_OF_DAY)) + ":" + 
		Integer.toString(cal.get(Calendar.MINUTE)) + ":" +
		Integer.toString(cal.get(Calendar.SECOND)) + "> ";

		System.out.print(output);
		// Long messages are cut into 100-character lines, each ending in a backslash, until at
		// most 200 remain. For example, a 250-character message prints 100 characters plus "\",
		// then the last 150.
		while (msg.length() > MAX_LENGTH) {
			String pref = msg.substring(0, MAX_LENGTH/2);
			msg = msg.substring(MAX_LENGTH/2);
			System.out.println(pref + "\\");
		}
		System.out.println(msg);		
	}
	
	private static boolean getBooleanDebugOption(String key, boolean defaultValue) {
		String ret = Platform.getDebugOption(key);
		if (ret == null) {
			return defaultValue;
		}
		return ret.trim().equalsIgnoreCase("true");
	}	

	public static boolean debugEnabled() {
		return DEBUG;
	}
}
