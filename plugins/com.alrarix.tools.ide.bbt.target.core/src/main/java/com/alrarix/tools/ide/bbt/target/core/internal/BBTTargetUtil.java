package com.alrarix.tools.ide.bbt.target.core.internal;

import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Device helpers of the tablet target plug-in.
 */
public class BBTTargetUtil {

	private static final String PLUGIN_ID = "com.alrarix.tools.ide.bbt.target.core"; //$NON-NLS-1$

	private BBTTargetUtil() {
	}

	/**
	 * Looks for a device attached over USB. Such a device appears on the host as a network
	 * interface that is up and holds an IPv4 link-local address. The interface found is logged;
	 * with no device attached nothing happens.
	 */
	public static void createInitialDevice(IProgressMonitor monitor) {
		monitor.beginTask("Detecting USB devices...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (monitor.isCanceled()) {
					return;
				}
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InterfaceAddress address : ni.getInterfaceAddresses()) {
					if (address.getAddress() instanceof Inet4Address && address.getAddress().isLinkLocalAddress()) {
						Platform.getLog(BBTTargetUtil.class).log(new Status(IStatus.INFO, PLUGIN_ID,
								"USB device link on " + ni.getName() + " (" + address.getAddress().getHostAddress() + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						return;
					}
				}
			}
		} catch (SocketException e) {
			Platform.getLog(BBTTargetUtil.class).log(new Status(IStatus.WARNING, PLUGIN_ID, "Cannot list network interfaces", e)); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}
}
