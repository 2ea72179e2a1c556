package com.alrarix.tools.bbt.core.permissions;

/**
 * A permission an application can ask for in its descriptor.
 */
public interface IPermission {

	public enum Kind {
		USER, SYSTEM
	}

	/**
	 * @return the permission's id, as written in the descriptor's permission element
	 */
	String getID();

	Kind kind();
}
