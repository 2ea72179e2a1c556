package com.alrarix.tools.bbt.core.targets.detection;

import com.alrarix.tools.bbt.core.targets.TargetType;

/**
 * 
 * A simple tuple of the IP address and target type of a detected target
 * 
 */
public class DetectedTarget {

	/**
	 * Both values are stored as given, without checks, and never change after construction.
	 */
	private TargetType type;
	private String ip;
	private boolean authenticationRequired;
	
	/**
	 * 
	 * Constructor for DetectedTarget
	 *
	 * @param type
	 * @param ip
	 *
	 */
	public DetectedTarget(TargetType type, String ip) {
		super();
		this.type = type;
		this.ip = ip;
	}

	/**
	 * @param authenticationRequired whether the target asked for a password when probed
	 */
	public DetectedTarget(TargetType type, String ip, boolean authenticationRequired) {
		this(type, ip);
		this.authenticationRequired = authenticationRequired;
	}

	/**
	 * 
	 * @return type of the target
	 */
	public TargetType getType() {
		return type;
	}
	
	/**
	 * 
	 * @return ip address of the target
	 */
	public String getIP() {
		return ip;
	}	

	public boolean isAuthenticationRequired() {
		return authenticationRequired;
	}
}
