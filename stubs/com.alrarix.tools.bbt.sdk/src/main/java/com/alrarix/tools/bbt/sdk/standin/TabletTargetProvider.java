/*
 * Stand-in for the SDK plug-in's provider on bbt.core's "targetProvider" extension point: the
 * targets are those of the base target manager (the Device Targets preference page), with no live
 * connection status.
 */
package com.alrarix.tools.bbt.sdk.standin;

import com.alrarix.tools.bbt.core.targets.impl.AbstractBaseTargetManagerTargetProvider;

public class TabletTargetProvider extends AbstractBaseTargetManagerTargetProvider {

	@Override
	public boolean supportsConnectionStatus() {
		return false;
	}
}
