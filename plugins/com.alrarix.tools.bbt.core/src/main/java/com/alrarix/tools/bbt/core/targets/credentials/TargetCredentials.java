/*
 * Wraps one password as a target's credentials; the value is kept and returned exactly as given,
 * null included.
 */
package com.alrarix.tools.bbt.core.targets.credentials;

import com.alrarix.tools.bbt.core.targets.ITargetCredentials;

public class TargetCredentials implements ITargetCredentials {
	private String password;
	
	public TargetCredentials(String password) {
		this.password = password;
	}
	
	public String getPassword() {
		return password;
	}
}
