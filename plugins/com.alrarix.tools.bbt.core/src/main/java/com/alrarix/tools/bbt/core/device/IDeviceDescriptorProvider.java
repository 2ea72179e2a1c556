/*
 * Declares a source that supplies the device descriptors it knows about.
 */
package com.alrarix.tools.bbt.core.device;

import java.util.Collection;

public interface IDeviceDescriptorProvider {
	Collection<? extends IDeviceDescriptor> getDevices();
}
