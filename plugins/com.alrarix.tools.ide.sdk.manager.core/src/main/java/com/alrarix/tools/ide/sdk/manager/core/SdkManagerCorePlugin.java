/*
 * Acts as the activator for the SDK manager core bundle: start stores the running instance in a
 * static field and stop clears it. The static helpers for service lookup and logging read that
 * field, so they need start to have run. trace is the one helper that still prints without an
 * instance. status builds the IStatus objects that the log and error helpers write.
 */
package com.alrarix.tools.ide.sdk.manager.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plug-in life cycle
 */
public class SdkManagerCorePlugin extends Plugin
{
    // The plug-in's ID
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.sdk.manager.core"; //$NON-NLS-1$

    // The shared instance
    private static SdkManagerCorePlugin plugin;

    public static final String TRACE = PLUGIN_ID + "/debug"; //$NON-NLS-1$

    public static SdkManagerCorePlugin getInstance() {
        return plugin;
    }

    /**
     * With no instance, the message always prints. With an instance, it prints only when the
     * plug-in is in debug mode and the TRACE option reads as "true"; a missing option gives null,
     * which Boolean.valueOf turns into false.
     */
    public static void trace(String node, String msg) {
        if (getInstance() == null) {
            System.out.println(MessageFormat.format("[{0}] {1}", node, msg)); //$NON-NLS-1$
        } else {
            String debug = Platform.getDebugOption(TRACE);
            if (getInstance().isDebugging() && Boolean.valueOf(debug)) {
                System.out.println(MessageFormat.format("[{0}] {1}", node, msg)); //$NON-NLS-1$
            }
        }
    }

    public static void trace(String msg) {
        trace(PLUGIN_ID, msg);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // The instance is published only after the base class has started, so helpers never see a
        // half-started plug-in.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the base stop runs, so from this point the helpers see null.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static SdkManagerCorePlugin getDefault() {
        return plugin;
    }

    /** Retrieves an instance of the specified service type.
     * 
     * @param <T>
     * @param clazz The class of the service to be created.
     * @return The instance or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> clazz) {
        BundleContext context = getDefault().getBundle().getBundleContext();
        // The lookup goes by the class's name and returns null when no service of that type is
        // registered.
        ServiceReference ref = context.getServiceReference(clazz.getName());

        return (ref != null) ? (T) context.getService(ref) : null;
    }

    /**
     * Reads in the platform default charset and ends every line with '\n', so CRLF becomes LF and
     * a final line without a newline gains one; an empty file gives "".
     */
    public static String getFileContents(File f) throws IOException {
        InputStream in = new FileInputStream(f);

        StringWriter writer = new StringWriter();

        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String r = reader.readLine();
            while (r != null) {
                writer.write(r);
                writer.write('\n');
                r = reader.readLine();
            }
        } finally {
            // Closing the reader also closes the file stream wrapped inside it.
            reader.close();
        }

        return writer.toString();
    }

    public static IStatus status(int severity, String message, Throwable e) {
        // If the CoreException's own severity differs from the one asked for, both become children
        // of a MultiStatus, which takes the highest child severity. For example, a WARNING request
        // with an ERROR CoreException yields an ERROR result.
        if (e instanceof CoreException) {
            IStatus status = ((CoreException)e).getStatus();
            if (status.getSeverity() == severity) {
                return new MultiStatus(PLUGIN_ID, -1, new IStatus[]{status}, message, e);
            }
            IStatus wrapper = new Status(severity, PLUGIN_ID, -1, message, e);
            return new MultiStatus(PLUGIN_ID, -1, new IStatus[]{wrapper, status}, message, null);
        }

        return new Status(severity, PLUGIN_ID, -1, message, e);
    }

    /**
     * Builds the status but does not log it, unlike error(String, Throwable) below.
     */
    public static IStatus createError(String message) {
        return new Status(IStatus.ERROR, PLUGIN_ID, message);
    }

    public static void log(IStatus status) {
        getDefault().getLog().log(status);
    }

    public static void error(String message) {
        log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, null));
    }

    public static void warning(String message) {
        log(new Status(IStatus.WARNING, PLUGIN_ID, 0, message, null));
    }

    public static void error(Exception e) {
        // The message comes from the exception and may be null.
        log(new Status(IStatus.ERROR, PLUGIN_ID, 0, e.getMessage(), e));
    }

    public static void log(int severity, String message, Throwable e) {
        getInstance().getLog().log(status(severity, message, e));
    }

    public static void warning(String message, Throwable e) {
        getInstance().getLog().log(status(IStatus.WARNING, message, e));
    }

    public static IStatus error(String message, Throwable e) {
        // The status is both logged and returned, so the caller can rethrow it or show it.
        IStatus result = status(IStatus.ERROR, message, e);
        getInstance().getLog().log(result);
        return result;
    }

}
