/*
 * Read-only view of a target's identity, host, type and connection status.
 */
package com.alrarix.tools.bbt.core.targets;

public interface ITarget {

	public String getId();
	
	public String getName();
	
	public String getHostname();
	
	public TargetType getType();

	public TargetConnectionStatus getConnectionStatus();
	
}
