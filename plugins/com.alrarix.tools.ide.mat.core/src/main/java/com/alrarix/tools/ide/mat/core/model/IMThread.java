package com.alrarix.tools.ide.mat.core.model;

/**
 * Interface describing a Thread
 */
public interface IMThread extends IMElement {

	/**
	 * Returns the thread ID, an int like the process ID from IMProcess.getPID.
	 */
	public int getTID();
}
