package com.alrarix.tools.bbt.core.targets;

/**
 * Targets are the physical devices connected to the development machine,
 * to which applications can be delivered using the connection tools 
 * contributed by the QNX SDK for Appliations.
 */
public interface ITarget {
	/**
	 * Gets the target ID, unique across the development machine.
	 * 
	 * @return the ID
	 */
	public String getId();

	/**
	 * Get the name of the target
	 */
	public String getName();
	
	/**
	 * Gets the value by which the target can be reached 
	 * on the network.
	 * 
	 * @return device hostname ( usually an IP address )
	 */
	public String getHostname();
	

	/**
	 * Allows changes to the hostname of the target.
	 * 
	 * @param hostname new hostname value
	 */
	public void setHostname(String hostname);
	
	/**
	 * Gets the TargetType of the target.
	 * 
	 * Targets can be virtual (simulators) or correspond
	 * to actual development boards. The manner in which they
	 * can be accessed may vary.
	 * 
	 * @return the TargetType object containing the information
	 * about the target
	 */
	public TargetType getType();
	
	/**
	 * @return the connection status for the target,
	 * e.g. connected, disconnected, unknown if the 
	 * status is not available.
	 */
	public TargetConnectionStatus getConnectionStatus();
}
