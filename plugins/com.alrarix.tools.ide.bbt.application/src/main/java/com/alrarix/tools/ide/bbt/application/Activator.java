package com.alrarix.tools.ide.bbt.application;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {
    // The plug-in ID
    static final String PLUGIN_ID = "com.alrarix.tools.ide.bbt.application"; //$NON-NLS-1$
    
    // The shared instance
    private static Plugin plugin;
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Set only after super.start succeeds, so the static helpers below work only once the
        // plug-in is started.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // Cleared after super.stop; log and getService must not be called after this, as they read
        // plugin directly.
        plugin = null;
    }

    /**
     * Returns a status that merges in any error info from the exception.
     * 
     * @param severity - severity of status
     * @param message - optional message
     * @param t - optional exception
     * @return status
     */
    public static IStatus status(final int severity, final String message, final Throwable t) {
        // if exception is of a CoreException type, merge in its status
        final IStatus status;
        if (t instanceof CoreException) {
            final IStatus coreExceptionStatus = ((CoreException) t).getStatus();
            // With equal severities the exception's own status becomes the single child, so its
            // details sit under the given message without a second entry at the same level.
            if (coreExceptionStatus.getSeverity() == severity) {
                status = new MultiStatus(Activator.PLUGIN_ID, -1, new IStatus[] { coreExceptionStatus }, message, t);
            } else {
                // With different severities, a child at the requested severity is added beside the
                // exception's status. The exception is attached only to that child, so the parent
                // passes null.
                IStatus s = new Status(severity, Activator.PLUGIN_ID, -1, message, t);
                status = new MultiStatus(Activator.PLUGIN_ID, -1, new IStatus[] { s, coreExceptionStatus }, message, null);
            }
        } else {
            // Any other throwable, or null, gives a plain status with t attached as given.
            status = new Status(severity, Activator.PLUGIN_ID, -1, message, t);
        }
        return status;
    }
    
    /**
     * Write status to log.
     * 
     * @param status
     */
    public static void log(final IStatus status) {
        // Requires a started bundle, since plugin is null before start and after stop.
        plugin.getLog().log(status);
    }
    
    /**
     * Writes message to log.
     * 
     * @param severity
     * @param message
     * @param t
     */
    public static void log(final int severity, final String message, final Throwable t) {
        plugin.getLog().log(status(severity, message, t));
    }
    
    /**
     * Returns an OSGi service or <code>null</code> if not available.
     * 
     * @param <T> service type
     * @param clazz service interface class
     * @return OSGi service.
     */
    public static <T> T getService(Class<T> clazz) {
        BundleContext context = plugin.getBundle().getBundleContext();
        ServiceReference<T> ref = context.getServiceReference(clazz);
        // Returns null rather than throwing when no service is registered for clazz.
        return (ref != null) ? context.getService(ref) : null;
    }
}
