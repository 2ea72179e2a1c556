package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.utils.ui.images.ImageManager;
import com.alrarix.tools.utils.ui.images.ImageRegistryEx;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The plugin class of the Trace statistics plugin
 */
public class TraceStatisticsPlugin extends AbstractUIPlugin 
{
	// The shared instance.
	private static TraceStatisticsPlugin plugin;

	// The resource bundle for this plugin
	private ResourceBundle resourceBundle;
	
	private ImageRegistryEx imageRegistryEx;
	
	/**
	 * Constructor for TraceStatisticsPlugin
	 * 
	 * Use the static method getDefault in order to access
	 * the TraceStatisticsPlugin object
	 */
	public TraceStatisticsPlugin() 
	{
		super();
		// getDefault returns this instance, so getResourceString works only after the plugin has
		// been constructed.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.alrarix.tools.ide.trace.statistics.TraceStatisticsPluginResources");
		} catch (MissingResourceException e) {
			// A missing bundle is tolerated; getResourceString then returns keys unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * Gets an instance of this object
	 */
	public static TraceStatisticsPlugin getDefault() {
		return plugin;
	}

	/**
	 * Gets the workspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Returns the string given the key. The string is obtained from the plugin's resource bundle
	 * @param key ID to obtain the string mapping
	 * @return the mapped string, or the key itself if no mapping is found
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = TraceStatisticsPlugin.getDefault().getResourceBundle();
		try {
			// Both a missing bundle and a missing key yield the key itself, so callers always get
			// a non-null string for a non-null key.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Gets the resource bundle for the plugin.
	 */
	public ResourceBundle getResourceBundle() 
	{
		return resourceBundle;
	}

	/**
	 * Convenience method to obtain the images contained within this plugin
	 */
	public ImageRegistryEx getImageRegistryEx() 
	{
		// The registry is built on first use and reused afterwards.
		if(imageRegistryEx == null) 
		{
			initImageRegistry();
		}
		return imageRegistryEx;
	}

	private void initImageRegistry()
	{
		if(imageRegistryEx == null)
		{
			imageRegistryEx = new ImageRegistryEx(getImageRegistry(), this, "icons/");
			// The first argument is the key callers use to look up the image; the second is a file
			// under icons/.
			ImageManager.initialize(imageRegistryEx, "COLUMN_DOWN_ARROW", "down_arrow.gif");
			ImageManager.initialize(imageRegistryEx, "COLUMN_UP_ARROW", "up_arrow.gif");
			ImageManager.initialize(imageRegistryEx, "REFRESH", "refresh.gif");
			ImageManager.initialize(imageRegistryEx, "CONDITION", "condition.gif");
			ImageManager.initialize(imageRegistryEx, "SELECTION", "toggleselection.gif");
		}
	}
}
