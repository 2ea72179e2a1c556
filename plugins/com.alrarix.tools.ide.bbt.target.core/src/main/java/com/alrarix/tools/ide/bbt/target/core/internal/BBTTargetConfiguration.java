package com.alrarix.tools.ide.bbt.target.core.internal;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfiguration;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;

import org.eclipse.core.runtime.CoreException;

/**
 * The qconn target configuration of a device target; its descriptor is a {@link BBTTargetDescriptor}.
 */
public class BBTTargetConfiguration extends QconnTargetConfiguration {

	/**
	 * Keeps the device information last read from the device with the target.
	 */
	public void setDeviceInfo(DeviceInfo deviceInfo) {
		try {
			((BBTTargetDescriptor) getDescriptor()).setDeviceInfo(deviceInfo);
		} catch (CoreException e) {
			BBTTargetCore.log(e.getStatus());
		}
	}

	/**
	 * The working copy edits a device target descriptor of the same project, as the device
	 * target's property page expects.
	 */
	public ITargetConfigurationWorkingCopy getWorkingCopy() throws CoreException {
		return new QconnTargetConfigurationWorkingCopy(new BBTTargetDescriptor().init(getDescriptor().getProject()), getName());
	}
}
