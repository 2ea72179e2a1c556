package com.alrarix.tools.ide.tftp.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The wrapper class for a stream provider that follows the
 * {@code com.alrarix.tools.ide.tftp.tftpStreamProvider} extension point
 */
public class TftpStreamProvider {

    /**
     * The configuration element defining the extension.
     */
    IConfigurationElement fConfigElement;

    /**
     * The instantiated provider for the stream. Instantiated on first access
     * from the {@link #getProvider()} method.
     * 
     */
    ITftpInputStreamProvider provider;

    /**
     * Constructor only called from
     * {@link TftpPlugin#getInputStreamProviders()}
     * 
     * @param element
     */
    public TftpStreamProvider(IConfigurationElement element) {
        fConfigElement = element;
    }

    /**
     * Returns the singleton instance of the provider for this stream provider.
     * Creation of provider happens lazily when necessary, thus providers are
     * not loaded until they are used.
     * 
     * @return the instantiated provider
     * @throws CoreException
     *             if unable to instantiate specified provider
     */
    public ITftpInputStreamProvider getProvider() throws CoreException {
        if (provider == null) {
            // Instantiates the class named by the "class" attribute and keeps it, so later calls
            // reuse the same instance. A class that does not implement ITftpInputStreamProvider
            // fails the cast with ClassCastException.
            provider = (ITftpInputStreamProvider) fConfigElement.createExecutableExtension("class"); //$NON-NLS-1$
        }
        return provider;
    }

    /**
     * Returns if the provider has been instantiated or not. Can be used to avoid
     * accidentally instantiating providers.
     * 
     * @return <code>true</code> if the provider has been instantiated
     */
    public boolean hasProvider() {
        // Reads the field only, so it never loads the extension's class.
        if (provider != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the name specified for this stream provider as specified by the
     * plugin
     * 
     * @return name of this stream provider
     */
    public String getName() {
        return fConfigElement.getAttribute("name"); //$NON-NLS-1$
    }

    /**
     * Returns the id specified for this stream provider as specified by the
     * plugin
     * 
     * @return id specified
     */
    public String getID() {
        return fConfigElement.getAttribute("id"); //$NON-NLS-1$
    }

    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof TftpStreamProvider) {
            TftpStreamProvider other = (TftpStreamProvider) obj;
            // Two wrappers are equal when their id attributes match, whatever their elements and
            // whether either has instantiated its provider.
            return other.getID().equals(this.getID());
        }
        return false;
    }
}
