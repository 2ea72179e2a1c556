/*
 * Bundle activator that stores the running instance and bundle context on start, clears them on
 * stop, and routes logging and status building through a shared status helper. Each static method
 * delegates to the current helper: one built from this bundle between start and stop, otherwise
 * the default. Before start and after stop, getInstance and getContext return null.
 */
package com.alrarix.tools.ide.emf.internal;

import com.alrarix.tools.utils.StatusHelper;

import org.eclipse.core.runtime.IStatus;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Core plug-in utilities.
 *
 */
public class EMFCorePlugin implements BundleActivator {

    public static final String PLUGIN_ID = "com.alrarix.tools.ide.emf.core"; //$NON-NLS-1$

    private static EMFCorePlugin instance;
    private static BundleContext context;

    /**
     * Begins as the default so static calls made before start still have a helper to delegate to.
     */
    private static StatusHelper statusHelper = StatusHelper.DEFAULT;

    static BundleContext getContext() {
        return context;
    }

    public static EMFCorePlugin getInstance() {
        return instance;
    }

    @Override
    public void start(BundleContext bundleContext) throws Exception {
        instance = this;
        context = bundleContext;

        statusHelper = new StatusHelper(bundleContext.getBundle());
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Reset to the default on stop, so later static calls no longer use the helper built from
        // this bundle.
        statusHelper = StatusHelper.DEFAULT;

        context = null;
        instance = null;
    }

    public static void log(IStatus status) {
        statusHelper.log(status);
    }

    public static IStatus error(String message, Throwable t) {
        return statusHelper.error(message, t);
    }

    public static IStatus warning(String message, Throwable t) {
        return statusHelper.warning(message, t);
    }

    public static IStatus summarize(String message, Iterable<? extends IStatus> problems) {
        return statusHelper.summarize(message, problems);
    }

    public static IStatus multiStatus(String message, IStatus... problems) {
        return statusHelper.multiStatus(message, problems);
    }

    public static IStatus multiStatus(String message, Iterable<? extends IStatus> problems) {
        return statusHelper.multiStatus(message, problems);
    }
}
