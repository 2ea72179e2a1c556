package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;

/**
 * Snapshot of one thread of an IProcessData. getLastChannel returns -1 for client-created
 * connections, so test for -1 before treating it as a channel id. getStackComponents may return
 * null instead of an empty array.
 */
public interface IThreadData {
	/**
	 * Interface fields are implicitly static final even without the final keyword. Groups reuse
	 * the same numbers: JOIN_TID and SYNC_ID are both 0. A value means nothing without its group.
	 */
	public static int STATE_JOIN_TID = 0;
	public static int STATE_SYNC_ID = 0;
	public static int STATE_SYNC_OBJ = 1;
	
	/**
	 * Five positions for the connection group, 0 to 4.
	 */
	public static int STATE_CONN_ND = 0;
	public static int STATE_CONN_PID = 1;
	public static int STATE_CONN_COID = 2;
	public static int STATE_CONN_CHID = 3;
	public static int STATE_CONN_SCOID = 4;
	
	public static int STATE_CHAN_ID = 0;
	
	/**
	 * Three positions for the WAITPG group, 0 to 2.
	 */
	public static int STATE_WAITPG_PID = 0;
	public static int STATE_WAITPG_VADDR = 1;
	public static int STATE_WAITPG_FLAGS = 2;
	
	public static int STATE_STACK_SIZE = 0;
	
	public void dispose();
	/**
	 * Get the process the thread is running in
	 * @return the process
	 */
	public IProcessData getProcess();
	/**
	 * Get thread's process id. Normally doesn't change.
	 * @return the pid
	 */
	public int getPid();
	/**
	 * Get the id the thread
	 * @return the thread id
	 */
	public int getTid();
	/**
	 * Get the state of the thread {@link IQNXThread} - states
	 * @return the state of the thread
	 */
	public int getState();
	/**
	 * Get the priority of the thread
	 * @return the priority
	 */
	public int getPriority();
	/**
	 * Get the scheduling algorithm for this thread, one of
	 * the values in {@link ISchedParam} 
	 * @return the scheduling
	 */
	public int getSchedulingAlg();
	
	/**
	 * Get the last channel that was used to create the connection
	 * if the connection was from a server side connection. If the connection
	 * was a client created connection then <code>-1</code> will be returned
	 * @return
	 */
	public int getLastChannel();
	
	/**
	 * Get the last CPU that this thread was run on
	 * @return
	 */
	public int getLastCPU();
	
	/**
	 *  Get the thread blocked signal mask
	 * @return
	 */
	public long getBlockedSignalMask();
	
	/**
	 * Get the threads pending signal mask
	 * @return
	 */
	public long getPendingSignalMask();
	
	/**
	 * Raw int values behind getBlockedInfo(), which gives the readable form.
	 */
	public int[] getBlockedRaw();
	/**
	 * Get a string description of what it was blocked on
	 * @return
	 */
	public String getBlockedInfo();
	
	/**
	 * Get the total amount of CPU time used by the thread
	 * @return
	 */
	public long getCPUTime();
	/**
	 * Get the time when the thread started
	 * @return
	 */
	public long getStartTime();
	
	/**
	 * Get the stack size used by this thread
	 * @return
	 */
	public long getStackSize();
	/**
	 * Get the virtually allocated stack size. This a constant value
	 * for a thread while the stack is defined as getBase - getStackSize()+getStackSize()
	 * @return
	 */
	public long getVStackSize();
	
	
	/**
	 * Get the virtual address of the stack base in the thread. Because x86
	 * stacks grow down the value returned here is the virtual address
	 * top of the stack
	 * @return
	 */
	public long getStackBase();
	
	/**
	 * An array of memory components that are part of the thread stack
	 * @return an array of memory components or null
	 */
	public IProcessMemoryMap[] getStackComponents();
	
	/**
	 * Get the current instruction pointer value
	 * @return
	 */
	public long getIP();
	/**
	 * Get the current stack pointer value
	 * @return
	 */
	public long getSP();
	
	public ISystemDataSource getSource();
}
