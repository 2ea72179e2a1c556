/*
 * Presents one thread element of the target model as thread data. Each getter passes the stored
 * element to ThreadHelper and returns the result, reading nothing in advance. The process id and
 * data source come from the IProcessData given at construction, and no other state is kept.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.ISystemDataSource;
import com.alrarix.tools.ide.target.core.IThreadData;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;

public class TargetThreadData implements IThreadData {



	/**
	 * The model element that every ThreadHelper call reads, set once by the constructor.
	 */
	ITargetDataElement element;
	/**
	 * Owning process, used by getPid and getSource, so both throw NullPointerException if it was
	 * given as null.
	 */
	IProcessData procData;

	public TargetThreadData(ITargetDataElement element , IProcessData data ) {
		this.element = element;
		this.procData = data;
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#dispose()
	 */
	public void dispose() {

	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getTid()
	 */
	public int getTid() {		
		// The thread id comes straight from the element, unlike getPid, which goes through the
		// process.
		return ThreadHelper.getTid(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getPid()
	 */
	public int getPid() {
		// The pid is taken from the owning process, not from the thread element.
		return getProcess().getPid();
	}

	public IProcessData getProcess() {
		return procData;
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getState()
	 */
	public int getState() {
		// Read from the element on each call, so repeated calls can differ as the model changes.
		return ThreadHelper.getState(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getBlockedInfo()
	 */
	public String getBlockedInfo() {
		return ThreadHelper.getBlockedInfo(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getBlockedRaw()
	 */
	public int[] getBlockedRaw() {
		// not implemented, always empty
		return new int[0];
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getPriority()
	 */
	public int getPriority() {
		return ThreadHelper.getPriority(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getSchedulingAlg()
	 */
	public int getSchedulingAlg() {
		return ThreadHelper.getSchedulingAlg(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getLastCPU()
	 */
	public int getLastCPU() {		
		return ThreadHelper.getLastCPU(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getLastChannel()
	 */
	public int getLastChannel() {		
		return ThreadHelper.getLastChannel(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getCPUTime()
	 */
	public long getCPUTime() {
		return ThreadHelper.getCPUTime(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getStartTime()
	 */
	public long getStartTime() {
		return ThreadHelper.getStartTime(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getStackSize()
	 */
	public long getStackSize() {
		return ThreadHelper.getStackSize(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getVStackSize()
	 */
	public long getVStackSize() {
		return ThreadHelper.getVStackSize(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getStackBase()
	 */
	public long getStackBase() {
		return ThreadHelper.getStackBase(element);
	}

	public IProcessMemoryMap[] getStackComponents() {
		// Stack regions as ThreadHelper derives them from this thread's element.
		return ThreadHelper.getStackComponents(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getIP()
	 */
	public long getIP() {	
		return ThreadHelper.getIP(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getSP()
	 */
	public long getSP() {
		return ThreadHelper.getSP(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getBlockedSignalMask()
	 */
	public long getBlockedSignalMask() {
		return  ThreadHelper.getBlockedSignalMask(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getPendingSignalMask()
	 */
	public long getPendingSignalMask() {
		return ThreadHelper.getPendingSignalMask(element);
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.IThreadData#getSource()
	 */
	public ISystemDataSource getSource() {
		// Delegates to the owning process, so all threads of a process share its data source.
		return getProcess().getSource();
	}
	
	/**
	 * Static helper that passes the stack pointer, stack base and memory map array to
	 * ThreadHelper.getThreadStack unchanged, needing no thread instance.
	 */
	public static IProcessMemoryMap[] getThreadStack(long sp, long base, IProcessMemoryMap[] mem) {
		
		return  ThreadHelper.getThreadStack(sp, base, mem);
	}
}
