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
}
