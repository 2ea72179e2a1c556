package com.alrarix.tools.ide.bbt.target.core.internal;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.targets.AbstractTargetDevice;

import java.util.Map;

import org.osgi.framework.Version;

/**
 * The properties a device reported, kept under its PIN.
 */
public class BBTTargetDevice extends AbstractTargetDevice {

	private final String pin;

	public BBTTargetDevice(String pin) {
		this.pin = pin;
	}

	public BBTTargetDevice(String pin, Map<String, String> properties) {
		this.pin = pin;
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			setProperty(entry.getKey(), entry.getValue());
		}
	}

	public Object getUniqueId() {
		return pin;
	}

	/**
	 * @return the OS version the device reported, or null
	 */
	public Version getOSVersion() {
		String version = getProperty(DeviceInfo.DEVICE_INFO_OS_VERSION);
		return version == null ? null : Version.parseVersion(version.trim());
	}
}
