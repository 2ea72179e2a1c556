package com.alrarix.tools.ide.bbt.target.core.internal;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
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

	/**
	 * @return the address of the host name or address given
	 */
	public static String resolveTargetHost(String host, IProgressMonitor monitor) throws UnknownHostException {
		return InetAddress.getByName(host.trim()).getHostAddress();
	}

	/**
	 * Resolves the host and reads the device information with the password, which fails when the
	 * device is not reached or refuses the password.
	 */
	public static String resolveTargetHostAndCheck(String host, String password, IProgressMonitor monitor) throws UnknownHostException, CoreException {
		String resolved = resolveTargetHost(host, monitor);
		getDeviceInfo(resolved, password, monitor);
		return resolved;
	}

	/**
	 * @param host the resolved host name of the device
	 * @param ip its address, or null
	 * @return the target name for the device: the host name, or its address when the name is only
	 *         the address, with the characters a project name cannot hold replaced
	 */
	public static String createDeviceName(String host, String ip) {
		String name = host == null || host.isEmpty() ? ip : host;
		return name.replaceAll("[^A-Za-z0-9._-]", "_"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Reads the device information through the deploy tool of the SDK.
	 */
	public static DeviceInfo getDeviceInfo(String hostname, String password, IProgressMonitor monitor) throws CoreException {
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
		if (sdk == null)
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, "No SDK is installed")); //$NON-NLS-1$
		return sdk.getBarDeployer().getDeviceInfo(hostname, password, monitor);
	}

	static DeviceInfo getDeviceInfo(BBTTargetDescriptor target, IProgressMonitor monitor) throws CoreException {
		ITargetCredentials credentials = PersistedTargetCredentialsProvider.getTargetCredentials(target, false);
		return getDeviceInfo(target.getHostname(), credentials == null ? null : credentials.getPassword(), monitor);
	}

	/**
	 * Connects the target connection through its connection type.
	 */
	public static void connectToTarget(ITargetConnection connection, IProgressMonitor monitor) throws CoreException {
		connection.getTargetConfiguration().getType().getDelegate().connect(connection, monitor, 5000, true);
		IStatus status = connection.getConnectionStatus();
		if (status != null && status.getSeverity() == IStatus.ERROR)
			throw new CoreException(status);
	}

	/**
	 * @return the OS version the device last reported, or null
	 */
	public static ExtendedVersion getDeviceVersion(BBTTargetDescriptor target) {
		BBTTargetDevice device = target.getDevice();
		return device == null || device.getOSVersion() == null ? null : ExtendedVersion.parseVersion(device.getOSVersion());
	}

	/**
	 * @return whether an installed SDK or runtime (with its debug symbols) matches the OS version of
	 *         the device; true when the version is not known
	 */
	public static boolean hasMatchingRuntime(BBTTargetDescriptor target) {
		ExtendedVersion version = getDeviceVersion(target);
		if (version == null)
			return true;
		for (IInstallableSdkComponent sdk : ISDKManager.INSTANCE.getInstalledSDKs()) {
			if (SDKManager.doVersionsMatch(sdk.getVersion(), version))
				return true;
		}
		return false;
	}

	/**
	 * Makes an RSA key pair with this machine's ssh-keygen: the private key beside the public key
	 * file given (its name without ".pub").
	 */
	public static IStatus generateKeys(IPath publicKey, IProgressMonitor monitor) {
		monitor.beginTask("Generating SSH keys...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			File pub = publicKey.toFile();
			if (!pub.getName().endsWith(".pub")) //$NON-NLS-1$
				return new Status(IStatus.ERROR, PLUGIN_ID, "The public key file name must end with \".pub\"."); //$NON-NLS-1$
			String name = pub.getName().endsWith(".pub") ? pub.getName().substring(0, pub.getName().length() - 4) : pub.getName(); //$NON-NLS-1$
			File key = new File(pub.getParentFile(), name);
			pub.getParentFile().mkdirs();
			Process process = new ProcessBuilder("ssh-keygen", "-q", "-t", "rsa", "-b", "4096", "-N", "", "-f", key.getAbsolutePath()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
					.redirectErrorStream(true).start();
			process.getOutputStream().close();
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (process.waitFor() != 0)
				return new Status(IStatus.ERROR, PLUGIN_ID, "Cannot generate SSH keys: " + output.trim()); //$NON-NLS-1$
			if (!pub.exists())
				new File(key.getAbsolutePath() + ".pub").renameTo(pub); //$NON-NLS-1$
			return Status.OK_STATUS;
		} catch (IOException e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, "Cannot generate SSH keys: " + e.getMessage(), e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		} finally {
			monitor.done();
		}
	}

	/**
	 * @return OK when the file is an SSH public RSA key
	 */
	public static IStatus isKeyValid(String path) {
		File file = new File(path);
		if (!file.isFile())
			return new Status(IStatus.ERROR, PLUGIN_ID, "The key file does not exist."); //$NON-NLS-1$
		try {
			String key = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
			if (!key.startsWith("ssh-rsa ")) //$NON-NLS-1$
				return new Status(IStatus.ERROR, PLUGIN_ID, "The file is not an SSH public RSA key."); //$NON-NLS-1$
			return Status.OK_STATUS;
		} catch (IOException e) {
			return new Status(IStatus.ERROR, PLUGIN_ID, e.getMessage(), e);
		}
	}
}
