package com.alrarix.tools.bbt.core.targets.impl;

import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;

/**
 * IBaseTarget2 is an extension of the {@link IBaseTarget} interface that
 * provides connection status information.
 *
 */
public interface IBaseTarget2 extends IBaseTarget {

	/**
	 * Sets the connection status.
	 */
	void setConnectionStatus(TargetConnectionStatus status);
	
	/**
	 * Gets the connection status
	 */
	@Override
	TargetConnectionStatus getConnectionStatus();
}
