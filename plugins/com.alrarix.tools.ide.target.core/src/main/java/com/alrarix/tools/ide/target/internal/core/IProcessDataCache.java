/*
 * Writable process record extending the read-only process view. It hands out thread caches by tid,
 * drops threads by id or object, and takes setters for name, times, signals, ownership, session,
 * family, arguments, environment, memory maps and connections.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IProcessCOID;
import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.IThreadData;

public interface IProcessDataCache extends IProcessData{

	/**
	 * DO NOT MODIFY THIS INTERFACE!
	 * This is only to be used internally inside the CorePlugin
	 * 
	 */
	public abstract IThreadDataCache getThread(int tid, boolean create);

	public abstract void setThreadCount(int threadcount);

	public abstract void removeThread(int tid);
	
	public abstract void removeThread(IThreadData thread);
	
	public abstract void setName(String name);
	
	public abstract void setStartTime(long starttime);
	
	/**
	 * Takes four separate times: the process's own user and system time and the user and system
	 * time of its children.
	 */
	public abstract void setCPUTime(long usertime, long system, long childuser, long childsystem);
	
	public abstract void setSignalInfo(long blocked, long pending);
	
	public abstract void setOwnership(int uid, int euid, int gid, int egid);
	
	public abstract void setSessionInfo(int sid, int gid);
	
	public abstract void setFamily(int family);
	
	public abstract void setArguments(String args);
	
	public abstract void setEnvironment(String[] env);
	
	/**
	 * Receives one map entry per call, with the threadstack flag marking it.
	 */
	public abstract void setMemoryMap(IProcessMemoryMap map, boolean threadstack);
	
	public abstract void setConnection(IProcessCOID coid, boolean server);

	public abstract void setConnectionCount(int coidcount);

}
