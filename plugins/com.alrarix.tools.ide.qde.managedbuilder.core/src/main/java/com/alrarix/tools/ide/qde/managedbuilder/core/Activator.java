package com.alrarix.tools.ide.qde.managedbuilder.core;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigProfileManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * This class controls all aspects of the plugin's life-cycle and behavior.
 */
public class Activator extends Plugin {

    /**
     * Set by the constructor and cleared in stop(), so getDefault() returns null outside the
     * bundle's active life and the static log helpers then fail with a NullPointerException.
     */
    private static Activator plugin;

    /**
     * The plug-in ID.
     */
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.qde.managedbuilder.core"; //$NON-NLS-1$

    /**
     * Whether to print debug output from XML generation.
     */
    public static boolean DEBUG_XML_GENERATOR = false;

    /**
     * Whether to print debug output from 3.4 conversions.
     */
    public static boolean DEBUG_3_4_CONVERTER = false;

    static {
        // Debug options are read once, at class initialization; an absent option yields null,
        // which compares unequal to "true", so the flag stays false.
        String s = Platform.getDebugOption(PLUGIN_ID + "/xml_gen");
        DEBUG_XML_GENERATOR = "true".equalsIgnoreCase(s);
        s = Platform.getDebugOption(PLUGIN_ID + "/3_4_convert");
        DEBUG_3_4_CONVERTER = "true".equalsIgnoreCase(s);
    }

    /**
     * Constructor.
     */
    public Activator() {
        plugin = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Every start writes these scanner-discovery settings into the make core preferences and
        // saves them, replacing whatever was stored before.
        IScannerConfigBuilderInfo2 scInfo2 = ScannerConfigProfileManager.createScannerConfigBuildInfo2(MakeCorePlugin.getDefault().getPluginPreferences(), "", true); //$NON-NLS-1$
        scInfo2.setAutoDiscoveryEnabled(true);
        scInfo2.setProblemReportingEnabled(true);
        scInfo2.setSelectedProfileId("com.alrarix.tools.ide.qde.managedbuilder.core.qccScannerInfo"); //$NON-NLS-1$
        scInfo2.setBuildOutputParserEnabled(true);
        try {
            scInfo2.save();
        } catch (CoreException e) {
            // A failed save is only printed, so the plug-in still starts.
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        plugin = null;
    }

    /**
     * Answer the plugin singleton instance.
     *
     * @return the currently active plugin instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /**
     * Create a new implementation of {@link IStatus}.
     *
     * @param severity
     *            the severity to assign to the status
     * @param message
     *            the human readable text of the status
     * @param t
     *            an exception to associate with the status, or <code>null</code>
     *            if none; if this is a {@link CoreException}, its status will appear as a
     *            child of the one created.
     * @return an {@link IStatus} with the specified properties
     */
    public static IStatus status(int severity, String message, Throwable t) {
        // A CoreException's own status is kept as a child. If its severity matches, it is the only
        // child under the new message. Otherwise a sibling status carries the requested severity,
        // message and throwable next to it. Every status created here uses code -1.
        IStatus result;
        if (t instanceof CoreException) {
            IStatus nested = ((CoreException) t).getStatus();
            if (nested.getSeverity() == severity) {
                result = new MultiStatus(PLUGIN_ID, -1, new IStatus[] { nested }, message, t);
            } else {
                IStatus parent = new Status(severity, PLUGIN_ID, -1, message, t);
                result = new MultiStatus(PLUGIN_ID, -1, new IStatus[] { parent, nested }, message, null);
            }
        } else {
            result = new Status(severity, PLUGIN_ID, -1, message, t);
        }
        return result;
    }

    /**
     * Log a status.
     *
     * @param status
     *            an {@code IStatus}
     *
     * @see Activator#status(int, String, Throwable)
     * @see #getLog()
     */
    public static void log(IStatus status) {
        // Precondition: the plug-in is started, since getDefault() is null otherwise.
        getDefault().getLog().log(status);
    }

    /**
     * Log a status.
     *
     * @param severity
     *            the severity to assign to the status
     * @param message
     *            the human readable text of the status
     * @param t
     *            an exception to associate with the status, or <code>null</code>
     *            if none; if this is a {@link CoreException}, its status will appear as a
     *            child of the one created.
     *
     * @see Activator#status(int, String, Throwable)
     * @see #getLog()
     */
    public static void log(int severity, String message, Throwable t) {
        getDefault().getLog().log(status(severity, message, t));
    }

    /**
     * Log an error status.
     *
     * @param message
     *            the human readable text of the status
     * @param t
     *            an exception to associate with the status, or <code>null</code>
     *            if none; if this is a {@link CoreException}, its status will appear as a
     *            child of the one created.
     *
     * @see Activator#log(int, String, Throwable)
     */
    public static void error(String message, Throwable t) {
        log(IStatus.ERROR, message, t);
    }

    /**
     * Log a warning status.
     *
     * @param message
     *            the human readable text of the status
     * @param t
     *            an exception to associate with the status, or <code>null</code>
     *            if none; if this is a {@link CoreException}, its status will appear as a
     *            child of the one created.
     *
     * @see Activator#log(int, String, Throwable)
     */
    public static void warning(String message, Throwable t) {
        log(IStatus.WARNING, message, t);
    }

}
