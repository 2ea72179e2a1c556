/*
 * Eclipse UI plugin activator that records the most recently constructed instance in a static
 * field. The static helpers for logging, error reporting and string lookup all go through that
 * field, so they work only once the platform has created the plugin. The constructor also loads
 * the resource bundle once and leaves it null when the bundle is absent. initializeImageRegistry
 * adds two icons under the ICON_ keys, so callers can fetch them by key from the image registry.
 */
package com.alrarix.tools.ide.ui;

import java.lang.reflect.InvocationTargetException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class QNXIdeUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID= "com.alrarix.tools.ide.ui";

	public static final String CURRENT_INSTALL_NAME = "QNX_CURRENT_INSTALL";

	//Property IDs for SDK Selection preference
	public static final String PREF_KEY__SDK_SELECTION_PROMPT_TO_CLEAN = "sdkSelection.promptToClean";
	public static final String PREF_KEY__SDK_SELECTION_CLEAN = "sdkSelection.clean";

	//The shared instance.
	private static QNXIdeUIPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * The constructor.
	 */
	public QNXIdeUIPlugin() {
		super();
		// Set before the bundle lookup; getDefault returns null until this constructor has run.
		plugin= this;
		try {
			resourceBundle= ResourceBundle.getBundle("com.alrarix.tools.ide.IdeUIPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle= null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static QNXIdeUIPlugin getDefault() {
		return plugin;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Logs an error; an InvocationTargetException is logged as its target exception.
	 */
	public static void error(String msg, Throwable exception) {
		if (exception instanceof InvocationTargetException) {
			// Only one level is unwrapped, so the logged status carries the exception the
			// reflective call threw instead of its wrapper.
			exception = ((InvocationTargetException)exception).getTargetException();
		}
		log(new Status(IStatus.ERROR, PLUGIN_ID, msg, exception));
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
	public static String getResourceString(String key) {
		ResourceBundle bundle= QNXIdeUIPlugin.getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key falls back to the key itself, so getResourceString("x") with no entry
			// for "x" returns "x".
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	
	public static final String ICON_SDK_INFO = "sdk_info";
	public static final String ICON_SDK_UPDATES = "sdk_updates";

    /* (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
     */
    @Override
    protected void initializeImageRegistry(ImageRegistry reg) {
        super.initializeImageRegistry(reg);
        // The $nl$ segment lets the icon path resolve to a locale-specific copy when one exists.
        reg.put(ICON_SDK_INFO, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/sdk_info.gif"));
        reg.put(ICON_SDK_UPDATES, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/sdk_updates.gif"));
    }
    
}
