/*
 * Keeps the running bundle instance in a static field between start and stop, and writes statuses
 * and warnings to the bundle's log.
 */
package com.alrarix.tools.svn.core.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class QNXToolsSvnPlugin extends Plugin {

    public static final String PLUGIN_ID = "com.alrarix.tools.svn.core"; //$NON-NLS-1$
    /**
     * Set in start and cleared in stop, so getDefault returns null before start and after stop.
     */
    private static QNXToolsSvnPlugin plugin;

    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    public static QNXToolsSvnPlugin getDefault() {
        return plugin;
    }

    public void log(IStatus status) {
        getLog().log(status);
    }

    /**
     * Warnings carry the bundle's symbolic name as their plug-in id; the Throwable overload uses
     * the exception's localized message as text and attaches the exception.
     */
    public void logWarning(String message) {
        getLog().log(new Status(IStatus.WARNING, getBundle().getSymbolicName(), message));
    }

    public void logWarning(Throwable t) {
        getLog().log(new Status(IStatus.WARNING, getBundle().getSymbolicName(), t.getLocalizedMessage(), t));
    }
}
