/*
 * Writable thread record extending the read-only thread view, with setters for state with blocked
 * bytes, priority, scheduling, instruction and stack pointers, last CPU and channel, signals,
 * times and stack.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IThreadData;

public interface IThreadDataCache extends IThreadData {

	public abstract int setState(int state, byte[] blocked);

	public abstract int setPriority(int priority);

	public abstract int setSchedulingAlg(int scheduling);

	public abstract void setIPSP(long ip, long sp);
	
	
	public abstract void setLast(int cpu, int channel);
	
	public abstract void setSignalInfo(long blocked, long pending);
	
	public abstract void setCPUTime(long user, long system);
	
	public abstract void setStackInformation(long base, long size);
	
	public abstract void setStartTime(long time);

}
