package com.alrarix.tools.ide.bbt.debug.core.internal.launch;

import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchMode;

/**
 * Helpers of the device launches.
 */
public class BBTLaunchUtils {

	private BBTLaunchUtils() {
	}

	/**
	 * @return whether a launch in the mode needs the debug symbols of the device's OS: only a debug
	 *         launch does
	 */
	public static boolean isDebugSymbolNeeded(ILaunchMode mode) {
		return mode != null && ILaunchManager.DEBUG_MODE.equals(mode.getIdentifier());
	}
}
