package com.alrarix.tools.ide.tftp.core;

import com.alrarix.tools.ide.tftp.internal.core.TftpServer;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Points to the TFTP server, as well as providing TFTP server mechanisms and
 * resolution
 * 
 */
public class TftpPlugin extends Plugin {

    // using a singleton design pattern
    private static TftpPlugin plugin;

    // The list of all possible providers
    private HashMap fProviders;

    /**
     * The constructor.
     */
    public TftpPlugin() {
        // The platform creates this instance once; getDefault() returns null until then, which
        // getUniqueIdentifier() allows for.
        plugin = this;
    }

    /**
     * Returns the singleton TFTP plugin
     * 
     * @return the plugin instance
     */
    public static TftpPlugin getDefault() {
        return plugin;
    }

    /**
     * Static, so one server is shared by the whole plugin; getServer() creates it on first call
     * and stop() clears it.
     */
    private static TftpServer server = null;

    /**
     * Returns the singleton TFTP server
     * 
     * @return the server, created on first access
     */
    public ITftpServer getServer() {
        if (server == null) {
            server = new TftpServer();
        }
        return server;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        if (server != null) {
            server.stop();
            // Cleared so that a getServer() call after a restart builds a new server instead of
            // returning the stopped one.
            server = null;
        }
        super.stop(context);
    }

    /**
     * Collects all TFTP stream providers and returns their implementations
     * 
     * @return the registered stream providers
     */
    public TftpStreamProvider[] getInputStreamProviders() {
        // The extension registry is read only on the first call; later calls return the cached
        // providers.
        if (fProviders == null) {
            fProviders = new HashMap();
            IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(
                    "com.alrarix.tools.ide.tftp.tftpStreamProvider"); //$NON-NLS-1$
            IConfigurationElement[] elements = point.getConfigurationElements();
            for (int i = 0; i < elements.length; i++) {
                if (elements[i].getName().equals("streamProvider")) { //$NON-NLS-1$
                    TftpStreamProvider streamProvider = new TftpStreamProvider(elements[i]);
                    // Keyed by id, so when two extensions share an id only the one read last is
                    // kept.
                    fProviders.put(streamProvider.getID(), streamProvider);
                }
            }
        }
        // The array follows HashMap order, not the order in which the extensions were declared.
        return (TftpStreamProvider[]) fProviders.values().toArray(new TftpStreamProvider[fProviders.size()]);
    }

    public static void log(IStatus status) {
        getDefault().getLog().log(status);
    }

    public static void log(CoreException e) {
        MultiStatus multi_status = new MultiStatus(getUniqueIdentifier(), -1,
                "Error logged from Target Core: ", e); //$NON-NLS-1$
        multi_status.add(e.getStatus());
        log(multi_status);
    }

    public static void log(Throwable t) {
        IStatus status = new Status(IStatus.ERROR, getUniqueIdentifier(), -1,
                "Error logged from Target Core: ", t); //$NON-NLS-1$
        log(status);
    }

    /**
     * @return Returns the plugin's unique identifier
     */
    public static String getUniqueIdentifier() {
        if (getDefault() == null) {
            // If the default instance is not yet initialized, return a static
            // identifier. This identifier must match the plugin id defined in
            // plugin.xml
            return "com.alrarix.tools.ide.tftp"; //$NON-NLS-1$
        }
        return getDefault().getBundle().getSymbolicName();
    }
}
