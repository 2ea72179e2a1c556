package com.alrarix.tools.bbt.core.targets.credentials;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;

/**
 * The interface definition for objects capable of supplying credentials for
 * targets.
 * 
 */
public interface ITargetCredentialsProvider {

	/**
	 * Returns the credentials for a target.
	 * 
	 * @param target the target for which credentials should be returned.
	 * @return the credentials for the target or null if the provider has none
	 *         to provide.
	 */
	public ITargetCredentials getCredentials(ITarget target);
	
	/**
	 * Get the provider priority. A higher number means higher priority.
	 * @return the provider priority for establishing precendance when multiple
	 * providers are requested to supply credentials.
	 */
	public int getPriority();
	
	/**
	 * Get the maximum number of times the credentials provider should be asked to
	 * provide credentials in one operation.
	 * @return help establish how many times to retry in the adapters if something
	 * goes wrong with the connection such as bad supplied credentials.
	 */
	public int getMaximumAttempts();
}
