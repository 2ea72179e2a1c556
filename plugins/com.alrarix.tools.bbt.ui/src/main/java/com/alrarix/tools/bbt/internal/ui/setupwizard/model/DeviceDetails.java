/*
 * Holds one device's wizard state. Its fields are the target type, an enabled flag, hostname,
 * password, a status, the resolved target, the device info, and whether the device already
 * existed. Setters store values without checks, and `isSetupComplete` consults only the device
 * info.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetType;

import org.eclipse.core.runtime.IStatus;

public class DeviceDetails {

	private TargetType type;
	/**
	 * Has no access modifier, so code in this package can read and write it directly as well as
	 * through the accessors.
	 */
	boolean enabled;
	private String hostname;
	private String password;
	private IStatus status;

	private ITarget target;
	private DeviceInfo info;
	private boolean existingDevice;
	
	public DeviceDetails(TargetType type) {
		super();
		this.type = type;
		// A new instance counts as not existing until `setExistingDevice(true)` is called.
		existingDevice = false;
	}

	public TargetType getType() {
		return type;
	}

	public void setType(TargetType type) {
		this.type = type;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public IStatus getStatus() {
		return status;
	}

	public void setStatus(IStatus status) {
		this.status = status;
	}

	public ITarget getTarget() {
		return target;
	}

	public void setTarget(ITarget target) {
		this.target = target;
	}

	public void setDeviceInfo(DeviceInfo info) {
		this.info = info;
	}

	public DeviceInfo getDeviceInfo() {
		return this.info;
	}

	public void setExistingDevice(boolean existingDevice) {
		this.existingDevice = existingDevice;
	}

	public boolean isExistingDevice() {
		return existingDevice;
	}
	
	public boolean isSetupComplete() {
		// Returns true only once a non-null info has been stored; hostname, status and target are
		// ignored.
		if (this.info != null) {
			return true;
		}
		return false;
	}
}
