package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.IProcessCOID;
import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.IProcessFamily;
import com.alrarix.tools.ide.target.core.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.IProcessOwner;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ISystemDataSource;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.IThreadData;
import com.alrarix.tools.ide.target.core.ProcessCOID;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.ProcessMemoryMap;

import java.util.ArrayList;

import org.eclipse.core.runtime.PlatformObject;

/** It is assumed that the ITargetElement given is a valid process type element so no
 * data validity checking of the type is done on the element given */
public class TargetProcessData extends PlatformObject implements IProcessDataCache, IProcessFamily, IProcessOwner {
	/**
	 * Wraps a process-type target element and keeps no state of its own: every value is read from
	 * and written to the element's data under IDataKeyList keys. Several wrappers over one element
	 * therefore see the same values.
	 */
	ITargetElement element;
	
	public TargetProcessData(ITargetElement element, ISystemData system)
	{
		this.element = element;
		// The system is stored on the element rather than in a field; getSystem and getSource read
		// it back from there.
		element.setData(IDataKeyList.procSystemDataOld, system, true);
	}
	/** release any resources held by this target element */
	public void dispose()
	{
		
	}
		
	/** returns the pid of this process */
	public int getPid() 
	{
		return ProcessHelper.getPid( element );
	}
	public ISystemData getSystem()
	{
		return (ISystemData) element.getData(IDataKeyList.procSystemDataOld);
	}
	/** returns the number of threads this process owns */
	public int getThreadCount()
	{
		return ProcessHelper.getThreadCount( element );
	}
	/** returns a list of the threads for this process */
	public IThreadData[] getThreads()
	{
		ITargetElement[] threads = ProcessHelper.getThreads( element );
		// Returns null, not an empty array, when the helper has no thread list. Each call builds
		// new TargetThreadData wrappers.
		if (threads != null)
		{
			IThreadData[] returnList = new IThreadData[threads.length];
			for (int i=0;i<threads.length;i++)
				returnList[i] = new TargetThreadData(threads[i],this);
			return returnList;
		}
		return null;
	}
	/** If known, returns the thread data associated with this tid, <code>null</code> if not known */
	public IThreadData getThread(int tid)
	{
		ITargetElement temp = ProcessHelper.getThread(tid, element );
		if (temp != null)
			return new TargetThreadData(temp,this);
		return null;
	}
	/** returns the executable name of this process. This may include a command path. */
	public String getName()
	{
		return ProcessHelper.getName(element);
	}
	/** returns the short name of the process. ie, the executable name only */
	public String getShortName()
	{
		String name = getName();
		// For example, "/usr/bin/ls" gives "ls"; a name without '/' is returned whole.
		int pos = name.lastIndexOf('/');
		if (pos == -1)
			return name;
		else
			return name.substring(pos+1);
	}
	
	/** returns the total cpu time this process has consumed */
	public long getCPUTime()
	{
		return ProcessHelper.getCPUTime(element);
	}
	/** returns the start time of this process */
	public long getStartTime()
	{
		return ProcessHelper.getStartTime(element);
	}
	/** returns the command line arguments as a single string, it is the 
	 *   responsibility of the caller to parse the list into tokens.
	 */
	public String getArguments()
	{
		return ProcessHelper.getArguments(element);
	}
	/** returns an array containing the environment variables */
	public String [] getEnvironment()
	{
		return ProcessHelper.getEnvironment(element);
	}
	/** returns an array containing all of the objects currently mapped into this process =
	 *    the caller is responsible for filtering out any unwanted entries. 
	 */
	public IProcessMemoryMap[] getMemory()
	{
		return ProcessHelper.getMemory(element);
	}
	/** returns the size of the code section of this process */
	public long getCodeSize()
	{
		return ProcessHelper.getCodeSize(element);
	}
	/** returns the size of the data section of this process */
	public long getDataSize()
	{
		return ProcessHelper.getDataSize(element);
	}
	/** returns the size of the heap section of this process */
	public long getHeapSize()
	{
		return ProcessHelper.getHeapSize(element);
	}
	/** returns the total number of coids/fds associated with this process */
	public int getConnectionCount()
	{
		return ProcessHelper.getConnectionCount(element);
	}
	/** returns the connections of this process, filtered to fds and/or coids */
	public IProcessCOID[] getConnections(boolean showFDs, boolean showCOIDs)
	{
		return ProcessHelper.getConnections(showFDs, showCOIDs, element);
	}
	/** the ignored signal mask of this object, where each bit equates to a signal (or is ignored) */
	public long getIgnoredSignalMask()
	{
		return ProcessHelper.getIgnoredSignalMask(element);
	}
	/** the pending signal mask of this object, where each bit equates to a signal (or is pending) */
	public long getPendingSignalMask()
	{
		return ProcessHelper.getPendingSignalMask(element);
	}
	
	/** returns the IProcessOwner implementation of this process; this could be of uid/gid */
	public IProcessOwner getOwner()
	{
		// This object serves as both the owner and the family view of the process.
		return this;
	}
	/** returns the IProcessFamily implementation of this process; this is the relative of this process */
	public IProcessFamily getFamily()
	{
		return this;
	}
	// extend from IProcessDataCache
	public ISystemDataSource getSource()
	{
		return getSystem().getSource();
	}
	public IThreadDataCache getThread(int tid, boolean create)
	{
		// The create flag is passed through; the result is null when no thread is found or
		// created.
		ITargetElement thread = ProcessHelper.getThread(tid,create, element);
		if (thread != null)
			return new TargetThreadData(thread,this);
		return null;
	}
	public void setThreadCount(int count)
	{
	    // The setters lock on this wrapper object. A different TargetProcessData over the same
	    // element holds a different lock, and the getters take none.
	    synchronized (this)
        {
			element.setData(IDataKeyList.procThreadCount, new Integer(count));
        }
	}
	public void removeThread(int tid)
	{
		ProcessHelper.removeThread(tid, element);
	}
	public void removeThread(IThreadData td)
	{
		ProcessHelper.removeThread(td.getElement(), element);
	}
	public void setStartTime(long time)
	{
	    synchronized (this)
        {
            element.setData(IDataKeyList.procStartTime, new Long(time));
        }
	}
	/**
	 * All four times are written under one lock, so two concurrent calls through this wrapper
	 * cannot interleave their keys.
	 */
	public void setCPUTime(long utime, long stime, long cutime, long cstime)
	{
	    synchronized (this)
        {
        	element.setData(IDataKeyList.procUserTime,        new Long(utime));
        	element.setData(IDataKeyList.procSystemTime,      new Long(stime));
        	element.setData(IDataKeyList.procChildUserTime,   new Long(cutime));
        	element.setData(IDataKeyList.procChildSystemTime, new Long(cstime));
        }
	}
	public void setSignalInfo(long ignore, long pending)
	{
	    synchronized (this)
        {
        	element.setData(IDataKeyList.procSigIgnore,  new Long(ignore));
        	element.setData(IDataKeyList.procSigPending, new Long(pending));
        }
	}
	public void setArguments(String args)
	{
	    synchronized (this)
        {
			element.setData(IDataKeyList.procArgs, args);
        }
	}
	public void setEnvironment(String [] env)
	{
	    synchronized (this)
        {
			// Each string is copied into a new array, so later changes to the caller's array do
			// not reach the stored data. A null array throws NullPointerException.
			String[] newEnv = new String [env.length];
			for (int i=0;i<env.length;i++)
				newEnv[i] = new String(env[i]);
			element.setData(IDataKeyList.procEnv, newEnv);
    	}
	}
	public void setOwnership(int uid, int euid, int gid, int egid)
	{
	    synchronized (this)
        {
        	element.setData(IDataKeyList.procUid,  new Integer(uid));
        	element.setData(IDataKeyList.procEuid, new Integer(euid));
        	element.setData(IDataKeyList.procGid,  new Integer(gid));
        	element.setData(IDataKeyList.procEgid, new Integer(egid));
        }
	}
	public void setSessionInfo(int session, int group)
	{
	    synchronized (this)
        {
        	element.setData(IDataKeyList.procSession, new Integer(session));
        	element.setData(IDataKeyList.procGroup,   new Integer(group));
        }
	}
	public void setFamily(int parent)
	{
	    synchronized (this)
        {
			element.setData(IDataKeyList.procParent, new Integer(parent));
        }
	}
	/** returns the uid, or the effective uid if requested */
	public int getUID(boolean effective) 
	{
		return ProcessHelper.getUID(effective, element);
	}
	/** returns the gid, or the effective gid if requested */
	public int getGID(boolean effective)
	{
		return ProcessHelper.getGID(effective, element);
	}
	/** get the group id this process belongs to */
	public int getGroup() 
	{
		return ProcessHelper.getGroup(element);
	}
	/** get the session id this process belongs to */
	public int getSession() 
	{
		return ProcessHelper.getSession(element);
	}
	public IProcessData getParent() 
	{
		Object temp = element.getData(IDataKeyList.procParent);
		// Returns null if the parent key is absent or not an Integer, or if no current process has
		// that pid.
		if ((temp != null) && (temp instanceof Integer))
		{
			int parent = ((Integer) temp).intValue();
			IProcessData[] pd = getSystem().getProcesses();
			for (int i=0;i<pd.length;i++)
				if (pd[i].getPid() == parent)
					return pd[i];
		}
		return null;
	}
	public IProcessData[] getChildren() 
	{
		// Every process's getParent scans the full process list again, so this is quadratic in the
		// process count. It never returns null: the result is empty when the pid is -1 or no
		// process names it as parent.
		int pid = ProcessHelper.getPid(element);
		if (pid != -1)
		{
			ArrayList plist = new ArrayList();
			IProcessData[] pd = getSystem().getProcesses();
			for (int i=0;i<pd.length;i++)
			{		
				IProcessData parent = pd[i].getFamily().getParent();
				if ((parent != null) && (parent.getPid() == pid))
					plist.add(pd[i]);
			}
			return (IProcessData[]) plist.toArray(new IProcessData[0]);
		}
		return new IProcessData[0];
	}
	public void setMemoryMap(IProcessMemoryMap map, boolean remove)
	{
	    synchronized (this)
        {
			// A null map with remove clears the whole list. A null map without remove changes
			// nothing. A non-null map with remove drops the matching entry, but only if a list is
			// already stored. Otherwise a ProcessMemoryMap copy is appended; if the key is missing
			// or holds a non-ArrayList value, a new list replaces it.
			if (map == null)
			{
				if (remove)
					element.setData(IDataKeyList.procMemMap, null);
			}
			else if (remove)
			{
				Object temp = element.getData(IDataKeyList.procMemMap);
				if ((temp != null) && (temp instanceof ArrayList))
				{
					((ArrayList)temp).remove(map);
					element.setData(IDataKeyList.procMemMap, temp);
				}
			}
			else
			{
				ArrayList memory = null;
				Object temp = element.getData(IDataKeyList.procMemMap);
				if ((temp != null) && (temp instanceof ArrayList))
					memory = (ArrayList) temp;
				else
					memory = new ArrayList();
				memory.add(new ProcessMemoryMap(map));
				element.setData(IDataKeyList.procMemMap, memory);
			}
			// signal the memory fixup function to get working
			element.setData(IDataKeyList.procNeedMemCalc, new Boolean(true));
        }
	}
	public void setConnection(IProcessCOID coid, boolean remove)
	{
	    synchronized (this)
        {
			// Same cases as setMemoryMap, with two differences: when the key holds a non-ArrayList
			// value, the add is dropped rather than replacing it, and no memory-recalculation flag
			// is set.
			if (coid == null)
			{
				if (remove)
					element.setData(IDataKeyList.procCoids, null);
			}
			else if (remove)
			{
				Object temp = element.getData(IDataKeyList.procCoids);
				if ((temp != null) && (temp instanceof ArrayList))
				{
					((ArrayList)temp).remove(coid);
					element.setData(IDataKeyList.procCoids, temp);
				}
			}
			else
			{
				Object temp = element.getData(IDataKeyList.procCoids);
				if (temp == null)
					temp = new ArrayList();
				if (temp instanceof ArrayList)
				{
					((ArrayList)temp).add(new ProcessCOID(coid));
					element.setData(IDataKeyList.procCoids, temp);
				}
			}
        }
	}
	public void setConnectionCount(int count)
	{
	    synchronized (this)
        {
			element.setData(IDataKeyList.procCoidCount, new Integer(count));
        }
	}
	public void setName(String name)
	{
	    synchronized (this)
        {
			element.setData(IDataKeyList.procName, name);
        }
	}
	public ITargetElement getElement()
	{
		return element;
	}	
}
