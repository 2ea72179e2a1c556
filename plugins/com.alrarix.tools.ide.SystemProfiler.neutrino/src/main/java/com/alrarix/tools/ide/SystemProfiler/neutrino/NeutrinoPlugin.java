/*
 * Eclipse UI plugin class that records its own instance in a static field when constructed and
 * loads an optional resource bundle for localized strings. getResourceString reads from that
 * bundle through the shared instance, so it works only after the constructor has run. The log
 * overloads wrap throwables or messages in an ERROR status tagged with this bundle's symbolic name
 * and send it to the plugin log.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class NeutrinoPlugin extends AbstractUIPlugin {
    private static NeutrinoPlugin plugin;
    private ResourceBundle resourceBundle;

    /**
     * The constructor.
     */
    public NeutrinoPlugin() {
        super();
        // getDefault returns whatever this assigns, so it is null until the platform creates the
        // plugin.
        plugin = this;
        try {
            resourceBundle= ResourceBundle.getBundle("com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPluginResources");
        } catch (MissingResourceException x) {
            // A missing bundle is kept as null, and getResourceString then returns each key
            // unchanged.
            resourceBundle = null;
        }
    }

    /**
     * Returns the shared instance.
     */
    public static NeutrinoPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the workspace instance.
     */
    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Returns the string from the plugin's resource bundle, or 'key' if not
     * found.
     */
    public static String getResourceString(String key) {
    	ResourceBundle bundle = getDefault().getResourceBundle();
        try {
            return (bundle != null) ? bundle.getString(key) : key;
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

    public void log(Throwable e) {
    	// The throwable's message becomes the status text and the throwable is attached for its
    	// stack trace.
    	log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), IStatus.ERROR, e.getMessage(), e));
	}

	public void log(String message) {
		log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), IStatus.ERROR, message, null));
	}

	public void log(IStatus status) {
		getLog().log(status);
	}

}
