package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.core.model.IProcessCOID;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Snapshot of one process on a target, reached from its ISystemData through getSystem(). getThread
 * returns null for an unknown tid. The size getters are in bytes, and the heap is usually part of
 * the data size, so code plus data gives the total without adding the heap. getConnectionCount
 * counts only non-zero connections. To get a matching list, call getConnections with ignoreZero
 * set to true.
 */
public interface IProcessData extends IAdaptable {
	/**
	 * Dispose the process data
	 */
	public void dispose();

	/** 
	 * Get process id for the process
	 * @return process id (pid_t)
	 */
	public int getPid();

	/**
	 * Get program name - qualified file name of the program
	 * @return
	 */
	public String getName();

	/**
	 * Get the short name for the process (useful if there are multiple
	 * instances of a process)
	 * @return
	 */
	public String getShortName();

	/**
	 * Get system data that this represents
	 * @return
	 */
	public ISystemData getSystem();
	
	/**
	 * Number of threads in the process
	 * @return number of threads
	 */
	public int getThreadCount();
	
	/**
	 * Get the threads in the process
	 * @return an array of threads for the process
	 */
	public IThreadData[] getThreads();
	/**
	 * Get a thread from the process
	 * @param tid id for the thread
	 * @return the thread or <code>null</code> if not found
	 */
	public IThreadData getThread(int tid);
	/**
	 * The total CPU time used by the process
	 * @return total CPU time
	 */
	public long getCPUTime();
	
	/** 
	 * Time when the process was started
	 * @return time the process started
	 */
	public long getStartTime();
	
	/**
	 * Get process unblocked signal mask
	 * @return unblocked signal mask for ignored signals
	 */
	public long getIgnoredSignalMask();
	
	/**
	 * Get process pending signal mask
	 * @return pending signal mask for the process
	 */
	public long getPendingSignalMask();
	
	/**
	 * Get arguments for the process
	 * @return an array of string arguments
	 */
	public String getArguments();
	
	/**
	 * Get environment for the process
	 * @return an array of string for environment variable in the process
	 */
	public String[] getEnvironment();
	
	/**
	 * Get the number of non-zero connections the process has
	 * @return number of non-zero connections
	 */
	public int getConnectionCount();
	
	/**
	 * Get all of the connections that the process has
	 * @param ignoreZero if true zero connections are not added to the result
	 * @return an array of connections
	 */
	public IProcessCOID[] getConnections(boolean ignoreZero, boolean includeParents);
	
	/**
	 * Get an array of memory components that describe the processes mapped memory
	 * @return an array of memory components
	 */
	public IProcessMemoryMap[] getMemory();
	
	/**
	 * Get the process code size - the size of all the read only segments in the process
	 * @return code size in bytes
	 */
	public long getCodeSize();
	
	/**
	 * Get the process data size - the size of all the non-read only segments of the process
	 * @return data size in bytes
	 */
	public long getDataSize();
	
	/**
	 * Get the process heap size - usually a part of the data size
	 * @return the size of the process heap in bytes
	 */
	public long getHeapSize();
	
	/**
	 * Get the source that is use to generate the information for the process
	 * @return
	 */
	public ISystemDataSource getSource();
	
	
}
