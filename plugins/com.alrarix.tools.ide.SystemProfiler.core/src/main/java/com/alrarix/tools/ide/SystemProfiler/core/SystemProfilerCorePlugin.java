package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.ide.SystemProfiler.core.condition.ConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.provider.IPropertiesProvider;
import com.alrarix.tools.ide.SystemProfiler.core.properties.provider.PropertiesProvider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class SystemProfilerCorePlugin extends AbstractUIPlugin
{
	// The plugin ID
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.SystemProfiler.core"; //$NON-NLS-1$

	private PropertiesProvider propertiesProvider = null;
	
	//The shared instance.
	private static SystemProfilerCorePlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public SystemProfilerCorePlugin()
	{
		super();
		// Set in the constructor so getDefault works before start runs.
		plugin = this;
		try
		{
			resourceBundle= ResourceBundle.getBundle("com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePluginResources"); //$NON-NLS-1$
		}
		catch (MissingResourceException x)
		{
			// Without the bundle this stays null.
			resourceBundle = null;
		}
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Created only in start, so getPropertiesProvider returns null before then.
		propertiesProvider = new PropertiesProvider(getWorkspace());
	}
	
	public void stop(BundleContext context) throws Exception
	{
		// Filters are saved before super.stop, while the plugin is still active.
		TraceFilterManager.getInstance().saveFilters();

		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static SystemProfilerCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key)
	{
		// A key the bundle lacks is returned unchanged.
		ResourceBundle bundle = getDefault().getResourceBundle();
		try
		{
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}
	
	public IPropertiesProvider getPropertiesProvider()
	{
		return propertiesProvider;
	}
	
	/**
	 * Static and created lazily under the instance lock, so every caller shares one manager.
	 */
	private static IConditionManager conditionManager = null;
	public synchronized IConditionManager getConditionManager() {
		if(conditionManager==null)
			conditionManager = new ConditionManager();
		return conditionManager;
	}
	
	public static final String TIMING_OPTION = PLUGIN_ID + "/timing"; //$NON-NLS-1$
	
	/**
	 * Utility method for log reporting.
	 * 
	 * @param note message to output
	 */
	public static void log(String note) {
		log(new Status(Status.INFO, PLUGIN_ID, Status.OK, note, null));
	}

	/**
	 * Utility method for log reporting.
	 * 
	 * @param e exception to output
	 */
	public static void log(Throwable e) {
		log(new Status(Status.ERROR, PLUGIN_ID, IStatus.ERROR, "Error", e)); //$NON-NLS-1$
	}

	/**
	 * Utility method for log reporting.
	 * 
	 * @param status status object to be logged
	 */
	public static void log(IStatus status) {
		// Statuses, errors included, are written only when the plugin exists and debugging is on;
		// otherwise they are dropped.
		if(getDefault()==null) return;
		if (getDefault().isDebugging()) {
			if(getDefault().getLog()==null) return;
			getDefault().getLog().log(status);
		}
	}

	public static boolean TIMING = false;
		
	public static final String PROPERTIES_OPTION = PLUGIN_ID + "/properties"; //$NON-NLS-1$
	public static boolean PROPERTIES = false;
	
	/**
	 * Options are read only in debug mode. An absent option keeps the current flag, and any value
	 * other than "true" in any case clears it.
	 */
	public void configurePluginDebugOptions() {
		if(getDefault().isDebugging()) 
		{
			String option = Platform.getDebugOption(TIMING_OPTION);
			if (option != null)
			    TIMING = option.equalsIgnoreCase("true"); //$NON-NLS-1$
			option = Platform.getDebugOption(PROPERTIES_OPTION);
            if (option != null)
            	PROPERTIES = option.equalsIgnoreCase("true"); //$NON-NLS-1$
        }
	}

}
