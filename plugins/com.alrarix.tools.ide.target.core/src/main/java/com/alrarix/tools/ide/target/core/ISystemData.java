package com.alrarix.tools.ide.target.core;

import java.util.Properties;

import org.eclipse.core.runtime.IAdaptable;

/**
 * The interface for target system capture. These are objects to provide
 * information about the objects running on the target OS (eg. QNX)
 *
 */
public interface ISystemData extends ITargetRefresh, IAdaptable {

	/**
	 * Dispose the system data
	 */
	public void dispose();
	
	/**
	 * Get the key that identifies the target system
	 * @return the target identifier
	 */
	public Object getKey();
	/**
	 * Get the human readable information
	 * @return 
	 */
	public String getName();
	/**
	 * Get the short name for the system to be used in views
	 * @return
	 */
	public String getShortName();
	/**
	 * Check to see if the capture src is little endian encoded
	 * @return if the source little endian encoded
	 */
	public boolean isLittleEndian();
	/**
	 * Check if the source is still alive - can send more information
	 * @return  if the source is alive and sending messages
	 */
	public boolean isAlive();

	/**
	 * Get the source of information for this system data
	 * @return
	 */
	public ISystemDataSource getSource();
	
	/**
	 * Get the processes running on the target system
	 * @return The array of processes on this target
	 */
	public IProcessData[] getProcesses();

	/**
	 * Get the process with the process id in question
	 */
	public IProcessData getProcess(int pid);
	
    // System memory for all CPUs combined 
 	public long getMemory();
	/**
	 * Free memory reported by the target, to be read against getMemory(), which totals all CPUs
	 * combined.
	 */
	public long getFreeMemory();
	public long getBootTime();
	public long getCPUSpeed();
	
	/**
	 * Number of CPUs on the target. getMemory() and getFreeMemory() cover all of them together,
	 * not one CPU.
	 */
	public int getCPUCount();
	public String getCPU();

	public String[] getCPUInfo();

	/**
	 * Get a property of the system
	 * @return
	 */
	public String getProperty(String key);
	
	/**
	 * Get the current properties for this system
	 * @return the properties
	 */
	public Properties getProperties();
}
