/*
 * Plug-in activator that stores itself in a static field so getDefault returns the running
 * instance, loads an optional resource bundle, sets defaults for three preference keys, and offers
 * logging helpers. getResourceString and both log methods go through getDefault, so they need the
 * constructor to have run; string lookup falls back to the key itself, and logging is dropped
 * unless the plug-in exists and debugging is on.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

@SuppressWarnings({"nls","restriction"})
public class SPAddressTranslatorPlugin extends AbstractUIPlugin {

    /**
     * The PLUGIN_ID for this plug-in.
     */
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.SystemProfiler.addressxlator";
    // Set by the constructor; null until the platform has created the plug-in.
    private static SPAddressTranslatorPlugin plugin;
    private ResourceBundle resourceBundle;

    public SPAddressTranslatorPlugin() {
        super();
        plugin = this;
        try {
            resourceBundle = ResourceBundle
                    .getBundle("com.alrarix.tools.ide.SystemProfiler.addressxlator.AddressTranslatorPluginResources");
        } catch (MissingResourceException x) {
            // A missing bundle is not an error: getResourceString then returns every key
            // unchanged.
            resourceBundle = null;
        }
    }

    /**
     * Returns the shared instance.
     */
    public static SPAddressTranslatorPlugin getDefault() {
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
    public static String getResourceString(String key) {
        ResourceBundle bundle = SPAddressTranslatorPlugin.getDefault()
                .getResourceBundle();
        try {
            // Both a null bundle and a key absent from the bundle yield the key itself, e.g.
            // asking for "title" with no bundle returns "title".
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

    @Override
    protected void initializeDefaultPluginPreferences() {
        IPreferenceStore store = getPreferenceStore();
        // A default applies only while the store holds no value of its own for the key.
        store.setDefault("translationEnabled",true); //$NON-NLS-1$
        store.setDefault("localDirSearch",true); //$NON-NLS-1$
        store.setDefault("libraryAutoDiscoverWarning",true); //$NON-NLS-1$
    }

    public static void log(String message) {
        // getDefault must be non-null here, since it is dereferenced before the null check in
        // log(IStatus) runs.
        log(new Status(IStatus.INFO, SPAddressTranslatorPlugin.getDefault()
                .getBundle().getSymbolicName(), IStatus.OK, message, null));
    }

    public static void log(IStatus status) {
        // Each guard drops the status without a trace: no instance, debug mode off, or no log
        // available.
        if (SPAddressTranslatorPlugin.getDefault() == null) {
            return;
        }
        if (SPAddressTranslatorPlugin.getDefault().isDebugging() == false) {
            return;
        }
        if (SPAddressTranslatorPlugin.getDefault().getLog() == null) {
            return;
        }
        SPAddressTranslatorPlugin.getDefault().getLog().log(status);
    }
}
