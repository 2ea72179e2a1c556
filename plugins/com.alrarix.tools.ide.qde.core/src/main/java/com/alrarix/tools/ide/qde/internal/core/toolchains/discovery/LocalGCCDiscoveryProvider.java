/*
 * Discovers GCC drivers under the host root's usr/bin, but only on platforms that support Linux
 * targets. Each driver is named "Host GCC" followed by its target and version, and is identified
 * by a qnx:host URI.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains.discovery;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainWorkingCopy;
import com.alrarix.tools.ide.utils.target.TargetOS;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;

public class LocalGCCDiscoveryProvider extends AbstractGCCDiscoveryProvider {

    public LocalGCCDiscoveryProvider() {
        super(Path.ROOT);
    }

    @Override
    public Iterable<? extends IForeignToolchainWorkingCopy> getDiscoveredToolchains(Factory factory) throws CoreException {
        // Where Linux is unsupported, nothing is scanned and the result is empty.
        return TargetOS.LINUX.isSupported()
            ? super.getDiscoveredToolchains(factory)
            : Collections.<IForeignToolchainWorkingCopy>emptyList();
    }

    /**
     * Cross drivers such as "arm-linux-gnueabi-gcc" are skipped. For a plain "gcc", the target
     * then comes from what the driver itself reports.
     */
    @Override
    protected boolean filterGCCDriver(File dir, String name) {
        // only drivers without a target prefix
        return name.startsWith("gcc"); //$NON-NLS-1$
    }

    @Override
    protected URI createSourceURI(IPath basePath, String driverName, String target, String driverVersion) {
        // For driver "gcc", target "x86_64-linux-gnu" and version "latest" the result is
        // "qnx:host:driver=gcc:target=x86_64-linux-gnu:version=latest". A syntax error is rethrown
        // unchecked.
        try {
            return URIUtil.fromString(String.format("qnx:host:driver=%s:target=%s:version=%s", driverName, //$NON-NLS-1$
                target, driverVersion));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    protected String computeName(IPath basePath, String driverName, String target, String driverVersion) {
        return String.format("Host GCC %s %s", target, driverVersion); //$NON-NLS-1$
    }
}
