package com.alrarix.tools.ide.qde.internal.core.toolchains.discovery;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainWorkingCopy;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Supplies toolchains found in one location, and maps a toolchain back to the URI that can
 * discover it again.
 */
public interface IToolchainDiscoveryProvider {

    /**
     * Obtains the toolchains whose discovery by delegation to me
     * was requested.
     * 
     * @param factory factory for the toolchains to be returned
     * @return working copies of toolchains to add to discovery results
     * @throws CoreException on failure
     */
    Iterable<? extends IForeignToolchainWorkingCopy> getDiscoveredToolchains(Factory factory) throws CoreException;

    /**
     * Queries the discovery URI for a given toolchain.
     * In the common case, this will be the same URI as was used for discovery,
     * but in the interest of generality this is not enforced.
     * 
     * @param toolchain the toolchain to query
     * @return its discovery URI, or {@code null} if I did not delegate the discovery of this toolchain
     */
    URI getDiscoveryURI(IForeignToolchain toolchain);

    /**
     * The callback providers use to build working copies. It may return null; the providers shown
     * return that null without filtering it out.
     */
    public interface Factory {
        /**
         * Creates a toolchain. The specified driver {@code binary} shall be a
         * valid toolchain kind driver and its parent is interpreted as the
         * toolchain's bin directory.
         * 
         * @param kind the kind to create
         * @param binary the toolchain driver binary
         * @param discoveryURI the URI that can be used to discover the toolchain
         * @return the new toolchain or {@code null} if it cannot be created
         */
        public IForeignToolchainWorkingCopy createToolchain(ToolchainKind kind, IPath binary, URI discoveryURI);
    }
}
