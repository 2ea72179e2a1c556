/*
 * Bundle activator that keeps a static reference to the running instance and registers a workspace
 * post-change listener from BARDescriptorCreationHandler while the bundle is active. start stores
 * the instance before hooking the listener, and stop unhooks it before clearing the instance.
 * Static helpers cover tracing, building error statuses and logging; most of them reach the
 * instance through getDefault(), so they need the plug-in to be started.
 */
package com.alrarix.tools.bbt.core;

import com.alrarix.tools.bbt.internal.core.model.BARDescriptorCreationHandler;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.BundleContext;

public class BlackBerryTabletCorePlugin extends Plugin {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.alrarix.tools.bbt.core";   //$NON-NLS-1$

    // trace
    public static final String TRACE = PLUGIN_ID + "/debug"; //$NON-NLS-1$

    // trace
    public static final String TRACE_DEVICE = PLUGIN_ID + "/device_detector"; //$NON-NLS-1$

    // The shared instance
    private static BlackBerryTabletCorePlugin plugin;

    public static void trace(String trace) {
        trace(TRACE, trace);
    }

    /**
     * Without a started instance the message is always printed; otherwise it prints only when the
     * named debug option reads "true" and the plug-in is in debugging mode.
     */
    public static void trace(String option, String trace) {
        if (getDefault() == null) {
            System.out.println(trace);
        } else if (Boolean.valueOf(Platform.getDebugOption(option)) && getDefault().isDebugging()) {
            System.out.println(trace);
        }
    }

    /**
     * Null whenever no listener is registered; unhookListeners depends on this to skip removal.
     */
    private IResourceChangeListener barDescriptorCreationListener;

    /**
     * The constructor
     */
    public BlackBerryTabletCorePlugin() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Assigned before hookListeners so getDefault() already returns this instance once the
        // listener is registered.
        plugin = this;
        hookListeners();
    }

    private void hookListeners() {
        ResourcesPlugin.getWorkspace().addResourceChangeListener(getBARDescriptorCreationListener(), IResourceChangeEvent.POST_CHANGE);
    }

    private void unhookListeners() {
        // The null check lets stop run without error when no listener was registered, for example
        // after a failed start.
        if (barDescriptorCreationListener != null) {
            ResourcesPlugin.getWorkspace().removeResourceChangeListener(barDescriptorCreationListener);
            barDescriptorCreationListener = null;
        }
    }

    private IResourceChangeListener getBARDescriptorCreationListener() {
        if (barDescriptorCreationListener == null) {
            barDescriptorCreationListener = BARDescriptorCreationHandler.createListener();
        }
        return barDescriptorCreationListener;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        // The listener is removed before the instance is cleared, so it is not left registered
        // while getDefault() returns null.
        unhookListeners();
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static BlackBerryTabletCorePlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the preference store
     * @return the preferences store
     */
    public IEclipsePreferences getPreferenceStore() {
        // Returns the instance-scope node keyed by this bundle's symbolic name, looked up again on
        // each call.
        return new InstanceScope().getNode(this.getBundle().getSymbolicName());
    }

    /**
     * Create CoreException
     */
    public static CoreException createCoreException(String message, Throwable e) {
        // Needs a started plug-in because the plug-in id comes from getDefault().
        return new CoreException(new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.getDefault().getBundle().getSymbolicName(), 1, message, e));
    }

    public static IStatus createStatus(String string) {
        return new Status(IStatus.ERROR, BlackBerryTabletCorePlugin.getDefault().getBundle().getSymbolicName(), string);
    }

    /**
     * Uses the constant id, so it works without a started instance; NLS.bind fills placeholders,
     * e.g. "Missing {0}" with "x" gives "Missing x".
     */
    public static IStatus createError(String message, Object... arguments) {
        return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, NLS.bind(message,
                arguments), null);
    }

    /**
     * Requires a started plug-in, since getDefault() is dereferenced directly.
     */
    public static void log(IStatus status) {
        getDefault().getLog().log(status);
    }

    public static void error(String message) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, null));
    }
    public static void warning(String message) {
        log(new Status(IStatus.WARNING, PLUGIN_ID, IStatus.OK, message, null));
    }

    public static void error(Exception e) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, e.getMessage(), e));
    }

    public static void error(String message, Throwable t) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, message, t));
    }

}
