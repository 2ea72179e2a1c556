/*
 * Extends the qconn target descriptor with properties kept persistently in its store: the target
 * type, simulator id and path, the device PIN, and the root and RTAS settings. The id and name are
 * both the project's name, and that name is also used to find the registered connection. getDevice
 * builds the device record lazily from the stored PIN. refreshDevice reads fresh information
 * through BBTTargetUtil and hands it to setDeviceInfo, which replaces the record. Both of those
 * methods are synchronized on the descriptor, so the cached record and the stored PIN change
 * together.
 */
package com.alrarix.tools.ide.bbt.target.core.internal;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.targets.ITarget2;
import com.alrarix.tools.bbt.core.targets.ITargetDevice;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.ide.bbt.target.core.IBBTTargetConstants;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A device or simulator target: a qconn target project whose store also keeps the device type,
 * the root (RTAS) settings and, for a simulator, its virtual machine. The device properties last
 * read from the device are kept in a {@link BBTTargetDevice}.
 */
public class BBTTargetDescriptor extends QconnTargetDescriptor implements ITarget2 {

	private static final String TYPE = "com.alrarix.tools.ide.target.bbt.type"; //$NON-NLS-1$
	private static final String SIMULATOR_ID = "com.alrarix.tools.ide.target.bbt.simulatorId"; //$NON-NLS-1$
	private static final String SIMULATOR_PATH = "com.alrarix.tools.ide.target.bbt.simulatorPath"; //$NON-NLS-1$
	private static final String DEVICE_PIN = "com.alrarix.tools.ide.target.bbt.devicePIN"; //$NON-NLS-1$

	/**
	 * Cached device record; it stays null until getDevice finds a stored PIN or setDeviceInfo
	 * receives information with a PIN.
	 */
	private BBTTargetDevice device;

	public String getId() {
		return getName();
	}

	public String getName() {
		return getProject().getName();
	}

	public String getDescription() {
		BBTTargetDevice d = getDevice();
		String model = d == null ? null : d.getProperty(DeviceInfo.DEVICE_INFO_MODEL_NAME_FULL);
		// Prefers the full model name the device last reported; with no device record, or no such
		// property, it falls back to the display name of the type.
		return model != null ? model : getType().getDisplayName();
	}

	public String getHostname() {
		return getQconnHostName();
	}

	public void setHostname(String hostname) {
		setQconnHostName(hostname);
	}

	public TargetType getType() {
		String type = getStore().getPersistentProperty(TYPE);
		// TargetType.valueOf throws IllegalArgumentException when the stored text is not the name
		// of a constant.
		if (type != null)
			return TargetType.valueOf(type);
		String host = getHostname();
		return host != null && host.startsWith("169.254.") ? TargetType.USB : TargetType.WIFI; //$NON-NLS-1$
	}

	public void setType(TargetType type) {
		getStore().setPersistentProperty(TYPE, type.name());
	}

	public String getSimulatorId() {
		return getStore().getPersistentProperty(SIMULATOR_ID);
	}

	public void setSimulatorId(String id) {
		getStore().setPersistentProperty(SIMULATOR_ID, id);
	}

	public File getSimulatorPath() {
		String path = getStore().getPersistentProperty(SIMULATOR_PATH);
		// The path is stored as an absolute path string; null means none has been set.
		return path == null ? null : new File(path);
	}

	public void setSimulatorPath(File path) {
		getStore().setPersistentProperty(SIMULATOR_PATH, path == null ? null : path.getAbsolutePath());
	}

	public boolean isRoot() {
		// parseBoolean gives false both for an unset property and for any text other than "true",
		// ignoring case.
		return Boolean.parseBoolean(getStore().getPersistentProperty(IBBTTargetConstants.ROOT));
	}

	public String getRTASServer() {
		return getStore().getPersistentProperty(IBBTTargetConstants.RTAS_SERVER);
	}

	public String getRTASUser() {
		return getStore().getPersistentProperty(IBBTTargetConstants.RTAS_USER);
	}

	/**
	 * @return the registered connection of this target, or null
	 */
	public ITargetConnection getTargetConnection() {
		// The lookup uses getName, so it finds a connection only when that connection is
		// registered under the project's name.
		return TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(getName());
	}

	public TargetConnectionStatus getConnectionStatus() {
		ITargetConnection connection = getTargetConnection();
		if (connection == null)
			return TargetConnectionStatus.UNKNOWN;
		return connection.isConnected() ? TargetConnectionStatus.CONNECTED : TargetConnectionStatus.DISCONNECTED;
	}

	/**
	 * @return the device last read, kept under its PIN, or null before the first read
	 */
	public synchronized BBTTargetDevice getDevice() {
		if (device == null) {
			String pin = getStore().getPersistentProperty(DEVICE_PIN);
			if (pin != null) {
				// The record is cached even when loading fails; the failure is logged and later
				// calls return the same record without retrying the load.
				device = new BBTTargetDevice(pin);
				try {
					device.load();
				} catch (CoreException e) {
					BBTTargetCore.log(e.getStatus());
				}
			}
		}
		return device;
	}

	/**
	 * Reads the device information from the device and keeps it.
	 */
	public void refreshDevice(boolean useSerialNumberImmediate, IProgressMonitor monitor) {
		try {
			// Failures to reach the device are logged, and the cached record is then left
			// unchanged.
			setDeviceInfo(BBTTargetUtil.getDeviceInfo(this, monitor));
		} catch (CoreException e) {
			BBTTargetCore.log(e.getStatus());
		}
	}

	synchronized void setDeviceInfo(DeviceInfo info) throws CoreException {
		// Information without a PIN is ignored, which keeps the previously cached record.
		if (info == null || info.getDevicePIN() == null)
			return;
		device = new BBTTargetDevice(info.getDevicePIN().toString(), info.getResults());
		device.save();
		// The store is written and the descriptor saved only when the PIN differs from the stored
		// one, for example on the first read or when another device answers at the same address.
		if (!device.getUniqueId().equals(getStore().getPersistentProperty(DEVICE_PIN))) {
			getStore().setPersistentProperty(DEVICE_PIN, device.getUniqueId().toString());
			save();
		}
	}
}
