package com.alrarix.tools.ide.target.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * IProcessData contains data about a process running on a target.
 **/
public interface IProcessData extends IAdaptable {
	
	/**
	 * Removes data that we have stored and frees any references
	 */
	void dispose();
	
	/**
	 *  @return  process id.
	 **/
	int getPid();
	
	/**
	 *  @return process name.
	 **/
	String getName();

	/**
	 *  Returns a shortened form of the process name that is just the name
	 *  with the path removed.
	 *
	 *  @return short process name.
	 **/
	String getShortName();	

	/**
	 *  @return reference to the system data for the system we are a part of.
	 **/
	ISystemData getSystem();
	
	/**
	 *  @return number of threads in this process.
	 **/
	int getThreadCount();

	/**
	 *  @return Array of ThreadData objects for each thread in this process.
	 **/
	IThreadData[] getThreads();
	
	/**
	 * Retrieve a particular threads data by id.
	 * @param tid a thread id
	 * @return a thread data or null
	 */
	IThreadData getThread( int tid );
	
	/**
	 *  The ITargetElement is a generic object with the ability to store and 
	 *  retrieve data.  This allows us to update and retrieve data about 
	 *  processes in a generic manner.
	 * 
	 * @return the ITargetElement that provides access to our information.
	 */
	ITargetElement getElement();
	
	/**
	 *  Total CPU time for this process in nanoseconds.
	 * 
	 * @return time aggregate of amount of cpu used by this process.
	 */
	long getCPUTime();
	
	/**
	 * @return a long representing the process start time
	 */
	long getStartTime();
	
	/**
	 *  @return process ignored signals.
	 **/
	long getIgnoredSignalMask();

	/**
	 *  @return process pending signals.
	 **/
	long getPendingSignalMask();

	/**
	 * Returns a string of all the command line arguments provided to the process.
	 * Arguments are returned separated by spaces.
	 * @return a non null string
	 */
	String getArguments();
	
	/**
	 *  @return Array of strings of environment variables.
	 **/
	String[] getEnvironment();

	/**
	 *  @return IProcessFamily for this process.
	 **/
	IProcessFamily getFamily();
	
	/**
	 *  @return IProcessOwner object that respresents us.
	 **/
	IProcessOwner getOwner();
	
	/**
	 *  @return the number of connections to this process.
	 **/
	int getConnectionCount();
	
	/**
	 *  Connections can be retrieved in a number of different manners:
	 * 	<br>sideChannel true and other false will return only side channels.
	 * 	<br>sideChannel false and other true will return everything but side channels.
	 *  
	 *  @param sideChannel must side channels be return.
	 *  @param other must things like pipe descriptors be returned.
	 *  @return array of connections for this process given the conditions requested.
	 **/
	IProcessCOID[] getConnections( boolean sideChannel, boolean other );

	/**
	 *  @return this processes memory mappings.
	 **/
	IProcessMemoryMap[] getMemory();
	
	/**
	 *  Returns the total code size for this process.
	 *  
	 * 	@return total number of bytes for code by this process.
	 **/
	long getCodeSize();

	/**
	 *  Returns the total data size for this process.
	 *  
	 * 	@return total number of bytes for data by this process.
	 **/	
	long getDataSize();

	/**
	 *  Returns the total heap size for this process.
	 *  
	 * 	@return total number of bytes for heap by this process.
	 **/	
	long getHeapSize();

	/**
	 * The data source this process's information was read from.
	 */
	ISystemDataSource getSource();
	
}
