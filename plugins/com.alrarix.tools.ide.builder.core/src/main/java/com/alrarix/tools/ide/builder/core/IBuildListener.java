package com.alrarix.tools.ide.builder.core;

/**
 * Listener notified of build events.
 */
public interface IBuildListener {

	/**
	 * Called with no arguments, so listeners must read any build state they need themselves.
	 */
	public void handleBuildEvent();
}
