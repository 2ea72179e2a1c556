package com.alrarix.tools.ide.target.core;

/**
 * IProcessFamily has all the data relating to a process relative to other processes.
 **/
public interface IProcessFamily {
	/**
	 * Returns the group id for this process.
	 * @return group id of this process
	 */
	int getGroup();
	
	/**
	 * Returns the session id for this process.
	 * @return session id of this process
	 */
	int getSession();
	
	/**
	 * Returns the IProcessData object for the parent of the process specified by getPid().
	 * 
	 * @return the IProcessData for our parent or null.
	 **/
	IProcessData getParent();
	
	/**
	 * Returns a list of children processes.
	 * @return A list of any IProcessData's that are children of processes designated by
	 * the pid (ppid == getPid()).  If no such descendants exist a zero length list is
	 * returned.  This list should not be modified.
	 **/
	IProcessData[] getChildren();
	
}
