/*
 * Produces one QCC toolchain for each compiler delegate configured in an SDP installation, all
 * sharing that installation's host usr/bin/qcc driver. Delegates are sorted by their natural order
 * and mapped to working copies. Each working copy gets a name containing the SDP version, a
 * Version (ZERO for the default delegate) and a qcc: URI. getDiscoveryURI rebuilds the same URI
 * from an existing toolchain's SDP version, compiler type and delegate version.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains.discovery;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ForeignToolchainManager;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainWorkingCopy;
import com.alrarix.tools.ide.qde.internal.core.toolchains.QCCDelegate;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.internal.core.toolchains.Version;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.osgi.util.NLS;

public class QCCDiscoveryProvider implements IToolchainDiscoveryProvider {

    private final QnxConfig.InstallData sdpInstall;

    private static class ToolchainCreator implements Function<QCCDelegate, IForeignToolchainWorkingCopy> {
        private final Factory factory;
        private final String sdpVersion;
        private final IPath qcc;

        /**
         * The trimmed SDP version and the qcc path are computed once per discovery run and reused
         * for every delegate.
         */
        ToolchainCreator(Factory factory, QnxConfig.InstallData sdpInstall) {
            this.factory = factory;
            this.sdpVersion = sdpInstall.getVersion().trim();
            this.qcc = new Path(sdpInstall.getHostDir()).append("usr/bin/qcc"); //$NON-NLS-1$
        }

        @Override
        public IForeignToolchainWorkingCopy apply(QCCDelegate from) {
            String name;
            Version version;

            // The default delegate is labelled "Default" and versioned 0.0.0. The others are
            // labelled by their string form and versioned by their compiler version.
            if (from.isDefault()) {
                name = NLS.bind("SDP {0} QCC: Default", sdpVersion, from); //$NON-NLS-1$
                version = Version.ZERO;
            } else {
                name = NLS.bind("SDP {0} QCC: {1}", sdpVersion, from); //$NON-NLS-1$
                version = new Version(from.getCompilerVersion());
            }

            // Version.toString returns the string passed to its constructor, so the URI carries
            // the delegate's compiler version exactly as given. The default delegate's URI carries
            // "0.0.0", matching getDiscoveryURI.
            IForeignToolchainWorkingCopy result = factory.createToolchain(ToolchainKind.QCC, qcc, createSourceURI(
                sdpVersion, from.getCompilerType(), version.toString()));
            // The factory may return null, in which case null is returned as an element of the
            // discovered iterable.
            if (result != null) {
                result.setName(name);
                result.setVersion(version);

                // the delegate assigns other capabilities
                from.assignTo(result);
            }
            return result;
        }
    }

    public QCCDiscoveryProvider(QnxConfig.InstallData sdpInstall) {
        this.sdpInstall = sdpInstall;
    }

    @Override
    public Iterable<? extends IForeignToolchainWorkingCopy> getDiscoveredToolchains(Factory factory)
        throws CoreException {

        // Sorting happens once here, but Guava's transform is a lazy view. The factory is
        // therefore called again, creating new working copies, each time the result is iterated.
        List<QCCDelegate> delegates = Ordering.natural().sortedCopy(QCCDelegate.getInstances(sdpInstall));
        return Iterables.transform(delegates, new ToolchainCreator(factory, sdpInstall));
    }

    @Override
    public URI getDiscoveryURI(IForeignToolchain toolchain) {
        URI result = null;

        // Yields a URI only for a QCC toolchain whose bin directory belongs to a known SDP
        // installation and whose delegate can be found; otherwise it yields null.
        if (toolchain.isQCC()) {
            QnxConfig.InstallData sdp = ForeignToolchainManager.getSDPInstall(toolchain.getBinDirectory());
            if (sdp != null) {
                QCCDelegate delegate = QCCDelegate.getInstance(toolchain);
                if (delegate != null) {
                    // Mirrors the version choice in ToolchainCreator.apply, so a rediscovered
                    // toolchain gets the same URI it was created with.
                    String version = delegate.isDefault()
                        ? Version.ZERO.toString()
                        : delegate.getCompilerVersion();
                    result = createSourceURI(sdp.getVersion().trim(), delegate.getCompilerType(), version);
                }
            }
        }

        return result;
    }
    
    private static URI createSourceURI(String sdpVersion, String delegateType, String delegateVersion) {
        try {
            // For SDP version "S", delegate type "T" and version "0.0.0" this gives
            // "qcc:sdp=S:delegate=T:version=0.0.0". A syntax error is rethrown unchecked.
            return URIUtil.fromString(String.format("qcc:sdp=%s:delegate=%s:version=%s", //$NON-NLS-1$
                sdpVersion, delegateType, delegateVersion));
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }
}
