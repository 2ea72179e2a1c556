package com.alrarix.tools.ide.target.core;

import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;

/**
 * ISystemData contains methods which can be used to access pertinent
 * pieces of information about the target system you are connected to.
 **/
public interface ISystemData extends ITargetRefresh, IAdaptable
{
	
	/**
	 * Removes all cached data for this system
	 */
	void dispose();
	
	/**
	 * The object this system is identified by.
	 */
	Object getKey();

	String getName();
	String getShortName();
	
	/**
	 * Byte order of the target. It matters when decoding raw data such as threadBlockedBytes.
	 */
	boolean isLittleEndian();
	
	boolean isAlive();
	
	/**
	 * Returns the data source for this system
	 * @return the source in this system 
	 */
	ISystemDataSource getSource();
	
	IProcessData[] getProcesses();

	IProcessData getProcess( int pid );

	ISessionData[] getSessions();

	ISessionData getSession( int sessionId );
	
	long getMemory();
	long getFreeMemory();
	long getBootTime();
	
	long getCPUSpeed();
	int getCPUCount();
	String getCPU();
	String[] getCPUInfo();
	
	Properties getProperties();
	/**
	 * Single-property lookup. getProperties returns the whole set as java.util.Properties.
	 */
	String getProperty( String property );
}
