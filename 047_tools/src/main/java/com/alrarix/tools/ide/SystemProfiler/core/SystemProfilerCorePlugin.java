/*
 * Eclipse plug-in class that keeps one static instance, set in its constructor, and hands out
 * shared services from it: a properties provider built eagerly, and a condition manager and a
 * trace event provider manager built on first request. It loads an optional resource bundle, and
 * when a string is missing it returns the key itself. Logging reaches the platform log only while
 * the plug-in runs in debug mode. At startup two debug options are read into static flags.
 * getResourceString needs the instance to exist, while the log methods return quietly without it.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

import com.alrarix.tools.ide.SystemProfiler.core.condition.ConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.provider.IPropertiesProvider;
import com.alrarix.tools.ide.SystemProfiler.core.properties.provider.PropertiesProvider;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class SystemProfilerCorePlugin
    extends AbstractUIPlugin {

    /** The plug-in ID */
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.SystemProfiler.core";

    private PropertiesProvider propertiesProvider = null;
    /**
     * Set by the constructor and read by every static helper here through getDefault.
     */
    private static SystemProfilerCorePlugin plugin;
    private ResourceBundle resourceBundle;

    public SystemProfilerCorePlugin(
        IPluginDescriptor descriptor) {
        super(descriptor);
        // The instance is published before the bundle is loaded, so getDefault works even when
        // loading the bundle fails.
        plugin = this;
        propertiesProvider = new PropertiesProvider();
        try {
            // A missing bundle is not treated as an error: resourceBundle stays null and
            // getResourceString then returns keys unchanged.
            resourceBundle = ResourceBundle.getBundle(Constants.SystemProfilerCorePluginResources);
        } catch (MissingResourceException x) {
            resourceBundle = null;
        }
    }

    public static SystemProfilerCorePlugin getDefault() {
        return plugin;
    }

    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    /**
     * Gives the localized text, or the key itself when there is no bundle or the key is absent;
     * with no bundle loaded, "foo" comes back as "foo".
     */
    public static String getResourceString(
        String key) {
        ResourceBundle bundle = SystemProfilerCorePlugin.getDefault().getResourceBundle();
        if (bundle == null) {
            return key;
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    /**
     * Access to the plugin properties manager.
     */
    public IPropertiesProvider getPropertiesProvider() {
        return propertiesProvider;
    }

    /**
     * Retrieve conditions manager.
     */
    private static IConditionManager conditionManager = null;

    /**
     * Builds the manager on the first call and returns that same object afterwards; synchronized
     * so concurrent first calls through this instance create only one manager.
     */
    public synchronized IConditionManager getConditionManager() {
        if (conditionManager == null) {
            conditionManager = new ConditionManager();
        }
        return conditionManager;
    }

    /**
     * Access to the trace event provider manager.
     */
    private static TraceEventProviderManager eventProviderManager = null;

    /**
     * Same lazy pattern as getConditionManager, sharing one manager across all callers.
     */
    public synchronized TraceEventProviderManager getTraceEventProviderManager() {
        if (eventProviderManager == null) {
            eventProviderManager = new TraceEventProviderManager();
        }
        return eventProviderManager;
    }

    // Error logging
    public static void log(
        String note) {
        // Logged as INFO with code OK and no exception; like every status here, it is only written
        // in debug mode.
        log(new Status(IStatus.INFO, SystemProfilerCorePlugin.PLUGIN_ID, IStatus.OK, note, null));
    }

    public static void log(
        Throwable exception) {
        // Every throwable is logged as ERROR with the fixed message "Error"; the details are only
        // in the attached exception.
        int severity = IStatus.ERROR;
        int code = IStatus.ERROR;
        String message = "Error";
        log(new Status(severity, SystemProfilerCorePlugin.PLUGIN_ID, code, message, exception));
    }

    public static void log(
        IStatus status) {
        // Does nothing before the plug-in exists and writes nothing unless isDebugging() is true,
        // so in a normal run all three log methods drop their status.
        if (SystemProfilerCorePlugin.getDefault() == null) {
            return;
        }
        if (SystemProfilerCorePlugin.getDefault().isDebugging()) {
            if (SystemProfilerCorePlugin.getDefault().getLog() == null) return;
            SystemProfilerCorePlugin.getDefault().getLog().log(status);
        }
    }

    // Debug switches
    public static final String TIMING_OPTION = PLUGIN_ID + "/timing";
    /**
     * Stays false unless debugging is on and the "/timing" option is set at startup.
     */
    public static boolean TIMING = false;

    public static final String PROPERTIES_OPTION = PLUGIN_ID + "/properties";
    public static boolean PROPERTIES = false;

    public void configurePluginDebugOptions() {
        if (SystemProfilerCorePlugin.getDefault().isDebugging()) {
            String option = Platform.getDebugOption(TIMING_OPTION);
            // Any value other than "true" (case ignored) clears the flag; an absent option leaves
            // it as it was.
            if (option != null) TIMING = option.equalsIgnoreCase("true");

            option = Platform.getDebugOption(PROPERTIES_OPTION);
            if (option != null) PROPERTIES = option.equalsIgnoreCase("true");
        }
    }

    public void startup() throws CoreException {
        super.startup();
        // The debug flags are only read here, so TIMING and PROPERTIES keep their false defaults
        // until startup has run.
        SystemProfilerCorePlugin.getDefault().configurePluginDebugOptions();
    }

}
