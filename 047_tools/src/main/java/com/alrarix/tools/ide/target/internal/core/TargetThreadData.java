package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.ISystemDataSource;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.ThreadHelper;

/**
 * Thread data cache that keeps every value on a target element under IDataKeyList keys.
 */
public class TargetThreadData implements IThreadDataCache {
	
	ITargetElement element;
	
	public TargetThreadData(ITargetElement element,IProcessData pd) {		
		this.element=element;
		// The owning process is stored on the element, and getProcess, getPid and getSource all
		// read it from there.
		this.element.setData(IDataKeyList.threadProcess, pd,true); //The thread belongs to the process
	}
	
	/**
	 * Called to shut down this data cache.  If you created any
	 * threads or listeners for this data cache, now is the time
	 * to shut them down.
	 */
	public void dispose() {
	}
	
	/**
	 * Return the thread id for this thread.
	 */
	public int getTid() {	
		return ThreadHelper.getTid(element); 
	}

	/**
	 * Return the process id for this thread.
	 */
	public int getPid() {		
		return ProcessHelper.getPid(getProcess().getElement());
	}

	/**
	 * Return the process this thread belongs to.
	 */
	public IProcessData getProcess() {
		Object temp = element.getData(IDataKeyList.threadProcess);
		if(temp!=null &&temp instanceof IProcessData)
			return (IProcessData)temp;		
		// A fresh placeholder is returned on every call, so a missing process never shows up as
		// null to callers.
		return new TargetProcessData(null, null); //return an invalid value because one wasnt set
	}

	/**
	 * Return this thread's run state.
	 */
	public int getState() {		
		return ThreadHelper.getState(element);
	}

	public String getBlockedInfo() {
		return ThreadHelper.getBlockedInfo(element);
	}

	public int[] getBlockedRaw() {
		return ThreadHelper.getBlockedRaw(element);
	}

	/**
	 * Return the scheduling priority for this thread.
	 */
	public int getPriority() {		
		return ThreadHelper.getPriority(element);
	}

	/**
	 * Return the scheduling algorithm in use for this thread.
	 */
	public int getSchedulingAlg() {		
		return ThreadHelper.getSchedulingAlg(element);
	}

	/**
	 * Return the CPU this thread was last running on.
	 */
	public int getLastCPU() {
		return ThreadHelper.getLastCPU(element);
	}

	/**
	 * Return the last channel this thread was blocking on
	 */
	public int getLastChannel() {		
		return ThreadHelper.getLastChannel(element);
	}

	/**
	 * Return the total CPU time consumed by this thread
	 */
	public long getCPUTime() {		
		return ThreadHelper.getCPUTime(element);
	}

	/**
	 * Return the time this thread was created
	 */
	public long getStartTime() {		
		return ThreadHelper.getStartTime(element);
	}

	/**
	 * Return the size of this thread's stack
	 */
	public long getStackSize() {
		return ThreadHelper.getStackSize(element);
	}
	
	public long getVStackSize() {
		return ThreadHelper.getVStackSize(element);
	}

	public long getStackBase() {
		return ThreadHelper.getStackBase(element);
	}
	
	public IProcessMemoryMap[] getStackComponents() {
		return ThreadHelper.getStackComponents(element);		
	}

	/**
	 * Return the instruction pointer associated with this thread
	 */
	public long getIP() {
		return ThreadHelper.getIP(element);
	}

	/**
	 * Return the stack pointer associated with this thread
	 */
	public long getSP() {
		return ThreadHelper.getSP(element);
	}

	/**
	 * Return the set of blocked signals for this thread as a
	 * bit mask.
	 */
	public long getBlockedSignalMask() {
		return ThreadHelper.getBlockedSignalMask(element);
	}

	/** 	
	 * Return the set of pending signals for this thread as a
	 * bit mask, see getBlockedSignalMask().
	 */
	public long getPendingSignalMask() {
		return ThreadHelper.getPendingSignalMask(element);
	}	

	public ISystemDataSource getSource() {
		return getProcess().getSource();
	}
	
	//new methods
	
	/**
	 * Set the state of this data object to the given values.
	 * Setting the state with this method should not
	 * create a refresh request.  This method should return
	 * the old thread state or -1 if it is not known.
	 */
	public int setState(int state, byte[] blocked) {
		
		int prev = -1;
		// Reading the old value and storing the new one happen under one lock, so two concurrent
		// setters cannot both report the same previous value.
		synchronized (this) {		
			Object temp=element.getData(IDataKeyList.threadState);
			if(temp!=null && temp instanceof Integer)
				prev=((Integer)temp).intValue();
			element.setData(IDataKeyList.threadState, new Integer(state));
			// Only the raw bytes are stored. The other two blocked forms are cleared, so none from
			// the previous state stays next to the new bytes.
			element.setData(IDataKeyList.threadBlocked, null);
			element.setData(IDataKeyList.threadBlockedBytes, blocked);
			element.setData(IDataKeyList.threadBlockedInts, null);
		}		
		return prev;
	}
	
	/**
	 * Set the priority of this thread information.  This
	 * should not create a refresh request.  Return the
	 * old priority value or -1 if not known.
	 */
	public int setPriority(int priority) {
		// -1 means no Integer priority was stored yet. setSchedulingAlg uses the same rule.
		int prev = -1;
		synchronized (this) {	
			Object temp=element.getData(IDataKeyList.threadPriority);
			if(temp!=null && temp instanceof Integer)
				prev=((Integer)temp).intValue();
			element.setData(IDataKeyList.threadPriority, new Integer(priority));
		}		
		return prev;		
	}
	
	/**
	 * Set the scheduling policy for this thread.  This
	 * should not create any refresh requests.  Return the old
	 * policy or -1 if unknown.
	 */
	public int setSchedulingAlg(int policy) {
		int prev = -1;
		synchronized (this) {			
			Object temp=element.getData(IDataKeyList.threadPolicy);
			if(temp!=null && temp instanceof Integer)
				prev=((Integer)temp).intValue();
			element.setData(IDataKeyList.threadPolicy, new Integer(policy));
		}		
		return prev;		
	}	
	
	/**
	 * Set the last IP and SP for this thread.  This
	 * should not create any refresh requests.
	 */
	public void setIPSP(long instr_pointer, long stack_pointer) {
		synchronized (this) {	
			element.setData(IDataKeyList.threadIp, new Long(instr_pointer));
			element.setData(IDataKeyList.threadSp, new Long(stack_pointer));
		}		
	}
	
	/**
	 * Set the last CPU and channel for this thread.  This
	 * should not create any refresh requests.
	 */
	public void setLast(int channel, int cpu) {
		synchronized (this) {
			element.setData(IDataKeyList.threadLastChannel, new Integer(channel));
			element.setData(IDataKeyList.threadLastCpu, new Integer(cpu));
		}		
	}	

	/**
	 * Set the signal information for this thread.  This
	 * should not create any refresh requests.
	 */
	public void setSignalInfo(long blocked, long pending) {
		synchronized (this) {		
			element.setData(IDataKeyList.threadSigBlocked, new Long(blocked));
			element.setData(IDataKeyList.threadSigPending, new Long(pending));
		}		
	}

	/**
	 * Set the thread's cpu time values.
	 * This should not create any refresh requests.
	 */
	public void setCPUTime(long utime, long stime) {
		synchronized (this) {	
			// The arguments come as user time then system time; the write order does not matter.
			element.setData(IDataKeyList.threadSystemTime, new Long(stime));
			element.setData(IDataKeyList.threadUserTime, new Long(utime));
		}		
	}

	/**
	 * Set the thread's stack base and size
	 * This should not create any refresh requests.
	 */
	public void setStackInformation(long stackbase, long stacksize) {
		synchronized (this) {
			element.setData(IDataKeyList.threadStackBase, new Long(stackbase));
			element.setData(IDataKeyList.threadStackSize, new Long(stacksize));
		}		
	}

	/**
	 * Set the thread's start time
	 * This should not create any refresh requests.
	 */
	public void setStartTime(long starttime) {
		synchronized (this) {
			element.setData(IDataKeyList.threadStartTime, new Long(starttime));
		}		
	}
	
	public static IProcessMemoryMap[] getThreadStack(long stackbase, long stacksize, IProcessMemoryMap[] map) {
		return ThreadHelper.getThreadStack( stackbase,  stacksize,  map);
	}

	/**
	 * Return the model element for this data object.
	 */
	public ITargetElement getElement() {		
		return element;	
	}
	
	/**
	 * Set the model element for this data object.
	 */
	public void setElement(ITargetElement element) {	
		// The process link is stored on the element, so a replacement element without
		// threadProcess makes getProcess return the placeholder.
		this.element=element;
	}
	
	//end new methods
}
