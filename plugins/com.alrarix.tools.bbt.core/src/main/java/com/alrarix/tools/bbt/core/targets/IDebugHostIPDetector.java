package com.alrarix.tools.bbt.core.targets;

/**
 * The IDebugHostIPDetector creates/detects the possible debug host that is reachable from the provided
 * hostname. e.g. Detects the reachable IP from an usb-connected device 
 *
 */
public interface IDebugHostIPDetector {
	/**
	 * 
	 * @param hostname that the debug host IP has to be reachable from 
	 * @return IP/IPs to be used as the debug host
	 */
	public String detect(String hostname);
	
}
