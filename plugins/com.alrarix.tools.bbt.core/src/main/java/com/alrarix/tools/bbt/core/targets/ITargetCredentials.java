package com.alrarix.tools.bbt.core.targets;

/**
 *  Credentials used to access a target.
 */
public interface ITargetCredentials {
	/**
	 * @return the target password
	 */
	public String getPassword();
	
}
