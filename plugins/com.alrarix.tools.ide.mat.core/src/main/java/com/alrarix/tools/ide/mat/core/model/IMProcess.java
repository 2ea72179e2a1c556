package com.alrarix.tools.ide.mat.core.model;

/**
 * Interface describing a Process
 */
public interface IMProcess extends IMParent, IMElement {

	/**
	 * Returns the Processes process-id
	 * @return the Processes process-id
	 */
	public int getPID();

	/**
	 * Returns all threads allocated to the process
	 * @return all threads allocated to the process
	 */	
	public IMThread[] getThreads();

	/**
	 * Returns all resources used in the process
	 * @return all resources used in the process
	 */	
	public IMResource[] getResources();
	
	/**
	 * Shared libraries of the process. Each one is an IMElement, so it has its own type, name and
	 * parent.
	 */
	public IMSharedLib[] getSharedLibs();
	
}
