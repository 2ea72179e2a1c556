/*
 * Data about one thread on a target, tied to its owning process through getProcess and to generic
 * keyed storage through getElement. The STATE_ constants come in groups by prefix, and groups
 * reuse the same small values, so a value means something only together with its group.
 */
package com.alrarix.tools.ide.target.core;

public interface IThreadData {
	
	/**
	 * The value 0 recurs in several groups below, so compare against the constant from the
	 * matching group.
	 */
	int STATE_JOIN_TID = 0;
	int STATE_SYNC_ID = 0;
	int STATE_SYNC_OBJ = 1;
	int STATE_CONN_ND = 0;
	int STATE_CONN_PID = 1;
	int STATE_CONN_COID = 2;
	int STATE_CONN_CHID = 3;
	int STATE_CONN_SCOID = 4;
	int STATE_CHAN_ID = 0;
	int STATE_WAITPG_PID = 0;
	int STATE_WAITPG_VADDR = 1;
	int STATE_WAITPG_FLAGS = 2;
	int STATE_STACK_SIZE = 0;

	void dispose();
	
	IProcessData getProcess();
	int getPid();
	int getTid();
	int getState();
	int getPriority();
	int getSchedulingAlg();
	
	/** 
	 * @return the last channel this thread was 
	 * blocked on if it has been blocked, or -1
	 */
	int getLastChannel();
	int getLastCPU();
	long getBlockedSignalMask();
	long getPendingSignalMask();
	int[] getBlockedRaw();
	String getBlockedInfo();

	long getCPUTime();
	long getStartTime();

	long getStackSize();
	long getVStackSize();
	long getStackBase();
	IProcessMemoryMap[] getStackComponents();
	
	long getIP();
	long getSP();
	
	ISystemDataSource getSource();
	ITargetElement getElement();
}
