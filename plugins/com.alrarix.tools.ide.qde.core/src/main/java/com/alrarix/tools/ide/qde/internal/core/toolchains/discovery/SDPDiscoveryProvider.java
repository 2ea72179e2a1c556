/*
 * Discovers GCC toolchains for one SDP installation by passing the install's host directory, or
 * the filesystem root when no install is given, to the shared GCC discovery base class. The base
 * class then asks this subclass which driver files to accept and how to build each toolchain's
 * source URI and display name. Both the URI and the name embed the SDP version, which is looked up
 * again from the base path each time.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains.discovery;

import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ForeignToolchainManager;
import com.alrarix.tools.ide.qde.internal.core.toolchains.Version;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.URIUtil;

/**
 * An SDP discovery provider for GCC toolchains.
 */
public class SDPDiscoveryProvider extends AbstractGCCDiscoveryProvider {

	/**
	 * Initializes me with the SDP installation from which I discover toolchains, if any.
	 */
	public SDPDiscoveryProvider(QnxConfig.InstallData sdpInstall) {
		super((sdpInstall == null) ? Path.ROOT : new Path(sdpInstall.getHostDir()));
	}

	@Override
	protected boolean filterGCCDriver(File dir, String name) {
		// A driver file is accepted only when its name contains "-nto" somewhere; e.g. "x-nto-gcc"
		// passes and plain "gcc" does not.
		return name.contains("-nto");
	}

	private String getSDPVersion(IPath basePath) {
		return getSDPVersion(ForeignToolchainManager.getSDPInstall(basePath));
	}

	private String getSDPVersion(QnxConfig.InstallData sdpInstall) {
		// Falls back to the string form of Version.ZERO when no install matches; otherwise the
		// version is trimmed so surrounding whitespace does not reach the URI or the name.
		return (sdpInstall == null) ? Version.ZERO.toString() : sdpInstall.getVersion().trim();
	}

	@Override
	protected URI createSourceURI(IPath basePath, String driverName, String target, String driverVersion) {
		try {
			return URIUtil.fromString(String.format("qnx:sdp=%s:driver=%s:target=%s:version=%s",
					getSDPVersion(basePath), driverName, target, driverVersion));
		} catch (URISyntaxException e) {
			// Wrapped unchecked because the overridden signature declares no checked exception.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected String computeName(IPath basePath, String driverName, String target, String driverVersion) {
		// e.g. SDP version "1.2", target "t" and driver version "4.5" give "SDP 1.2 GCC t 4.5".
		return String.format("SDP %s GCC %s %s", getSDPVersion(basePath), target, driverVersion);
	}

}
