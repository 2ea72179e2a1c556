package com.alrarix.tools.bbt.core.targets.impl;

import com.alrarix.tools.bbt.core.targets.IDebugHostIPDetector;
import com.alrarix.tools.bbt.core.targets.ITarget;

/**
 * A target whose name and debug-connection settings can be changed after it is created.
 */
public interface IBaseTarget extends ITarget {
	void setName(String name);

	void setUseDefaultDebugHostname(boolean useDefault);
	boolean useDefaultDebugHostname();
	
	/**
	 * Set a hostname/ip that will be used for debug connections.
	 * 
	 * @param hostname the hostname/ip that the target uses to address the host
	 */
	void setDebugHostname(String hostname);
	
	/**
	 * Get the hostname/ip that will be used for debug connections.
	 */
	String getDebugHostname(IDebugHostIPDetector ipDetector);
}
