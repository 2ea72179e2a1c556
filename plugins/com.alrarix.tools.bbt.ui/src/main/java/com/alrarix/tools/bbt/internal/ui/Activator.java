package com.alrarix.tools.bbt.internal.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

    /**
     * The $nl$ prefix used below lets imageDescriptorFromPlugin choose a locale-specific copy of
     * each icon when one exists.
     */
    public static final String PLUGIN_ID = "com.alrarix.tools.bbt.ui"; //$NON-NLS-1$

    //Project Detail and Navigator Icons
    public static final String ICON_CHECKMARK = "checkmark"; //$NON-NLS-1$
    public static final String ICON_BAR_FILE = "bar_file"; //$NON-NLS-1$
    public static final String ICON_BAR_FILES_CONTAINER = "bar_container"; //$NON-NLS-1$
    public static final String ICON_ENABLED_LIGHT = "enabled_light"; //$NON-NLS-1$
    public static final String ICON_DISABLED_LIGHT = "disabled_light"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start succeeds, so getDefault() returns null if start fails.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so log, error and createStatus(String, Throwable) throw
        // NullPointerException once stop has begun; call them only while the plug-in is started.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#initializeImageRegistry(org.eclipse.jface.resource.ImageRegistry)
     */
    protected void initializeImageRegistry(ImageRegistry reg) {
        super.initializeImageRegistry(reg);
        reg.put(ICON_BAR_FILE, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/BAR.gif"));  //$NON-NLS-1$
        reg.put(ICON_BAR_FILES_CONTAINER, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/BAR_container.gif"));  //$NON-NLS-1$
        reg.put(ICON_CHECKMARK, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/checkmark.gif"));  //$NON-NLS-1$
        reg.put(ICON_ENABLED_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/icon_enabled.gif"));  //$NON-NLS-1$
        reg.put(ICON_DISABLED_LIGHT, imageDescriptorFromPlugin(PLUGIN_ID, "$nl$/icons/full/obj16/icon_disabled.gif"));  //$NON-NLS-1$
    }

    /**
     * Returns a status object with the given message.
     * 
     * @param message  the message to be included in the status, or <code>null</code> if none
     * @return the status
     */
    public static IStatus createStatus(String message) {
        return createStatus(message, null);
    }

    /**
     * Returns a status object with the given message and exception.
     * 
     * @param message  the message to be included in the status, or <code>null</code> if none
     * @param exception  the exception to be included in the status or <code>null</code> if none
     * @return the status
     */
    public static IStatus createStatus(String message, Throwable exception) {
        // Needs the started bundle for its symbolic name, unlike createError, which uses
        // PLUGIN_ID. Severity is always ERROR.
        return new Status(IStatus.ERROR, Activator.getDefault().getBundle().getSymbolicName(), message, exception);
    }

    /**
     * Returns a status object with the given message. 
     * 
     * @param message  the message to be included in the status, or <code>null</code> if none
     * @param params parameters binding to the <code>message</code>
     * @return the status
     */
    public static IStatus createError(String message, Object... params) {
        // Placeholders are filled by NLS.bind, e.g. createError("Missing {0} in {1}", "a", "b")
        // gives "Missing a in b".
        return new Status(IStatus.ERROR, PLUGIN_ID, 0, NLS.bind(message, params), null);
    }

    public static void log(IStatus status) {
        getDefault().getLog().log(status);
    }

    public static void error(String message) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, null));
    }

    public static void error(Throwable cause) {
        // cause must be non-null; the status message is cause.getMessage(), which may itself be
        // null.
        log(new Status(IStatus.ERROR, PLUGIN_ID, 0, cause.getMessage(), cause));
    }

    public static void error(String message, Throwable cause) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, cause));
    }
}
