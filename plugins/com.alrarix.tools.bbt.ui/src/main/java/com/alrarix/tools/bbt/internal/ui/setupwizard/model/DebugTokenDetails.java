/*
 * Holds the set of device PINs chosen for a debug token, kept in insertion order without
 * duplicates.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import com.alrarix.tools.bbt.core.targets.DevicePIN;

import java.util.Collection;
import java.util.LinkedHashSet;

public class DebugTokenDetails {

	private LinkedHashSet<DevicePIN> devicePINs = new LinkedHashSet<DevicePIN>();
	
	public Collection<DevicePIN> getDevicePINs() {
		// Hands back the live set, so callers add or remove PINs directly.
		return devicePINs;
	}

}
