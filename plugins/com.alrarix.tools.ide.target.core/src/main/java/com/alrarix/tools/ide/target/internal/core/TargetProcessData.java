package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ISystemDataSource;
import com.alrarix.tools.ide.target.core.IThreadData;
import com.alrarix.tools.ide.target.core.model.IProcessCOID;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Process asset information class.
 * 
 * Extends PlatformObject to support the adapters facility in the Platform.
 * 
 */
public class TargetProcessData extends PlatformObject implements IProcessData {

	/**
	 * Every getter reads from this element through ProcessHelper on each call; nothing is cached
	 * here.
	 */
	ITargetDataElement element;
	ISystemData sysData;

	public TargetProcessData(ITargetDataElement element, ISystemData sysData) {
		this.element = element;
		this.sysData = sysData;
	}

	public void dispose() {
	}
	public int getPid() {
		return ProcessHelper.getPid(element);
	}
	/**
	 * Return the system data for this process.  Useful when dealing with system independent content.
	 */
	public ISystemData getSystem() {
		return sysData;
	}
	/**
	 * We have a process tree so number of threads equals
	 * size of children.
	 */
	public int getThreadCount() {
		return ProcessHelper.getThreadCount(element);
	}
	/**
	 * Each child element of the process becomes a thread wrapper, and a new array is built on
	 * every call.
	 */
	public IThreadData[] getThreads() {
		ITargetDataElement[] ts = element.getChildren();
		IThreadData[] ds = new IThreadData[ts.length];
		for (int i = 0; i < ts.length; i++) {
			ds[i] = new TargetThreadData(ts[i], this);
		}
		return ds;
	}
	public IThreadData getThread(int tid) {
		ITargetDataElement targetDataElement =
			ProcessHelper.getThread(tid, element);
		if (targetDataElement != null)
			return new TargetThreadData(targetDataElement, this);
		else
			return null;
	}
	/**
	 * Return the name of the process.
	 */
	public String getName() {
		return element.getName();
	}
	/**
	 * Return a short form name of the executable.
	 */
	public String getShortName() {
		String fullname = getName();
		// Keeps the text after the last '/': "/usr/bin/ls" gives "ls". A name without '/' is
		// returned whole.
		int index = fullname.lastIndexOf('/');
		if (index == -1)
			return fullname;
		else
			return fullname.substring(index + 1);
	}
	/**
	 * get actual accumulated the processor time.
	 */
	public long getCPUTime() {
		return ProcessHelper.getCPUTime(element);
	}
	/**
	 * The time when the process was started.
	 */
	public long getStartTime() {
		return ProcessHelper.getStartTime(element);
	}
	/**
	 * Return the command line for the process.
	 */
	public String getArguments() {
		return ProcessHelper.getArguments(element);
	}
	/**
	 * Return the a list of environments variables available to the process.
	 */
	public String[] getEnvironment() {
		return ProcessHelper.getEnvironment(element);
	}
	/**
	 * Return a list of memory segments associated with the process.
	 */
	public IProcessMemoryMap[] getMemory() {
		return ProcessHelper.getMemory(element);
	}
	public long getCodeSize() {
		return ProcessHelper.getCodeSize(element);
	}
	public long getDataSize() {
		return ProcessHelper.getDataSize(element);
	}
	public long getHeapSize() {
		return ProcessHelper.getHeapSize(element);
	}
	public int getConnectionCount() {
		return ProcessHelper.getConnectionCount(element);
	}
	public IProcessCOID[] getConnections(
		boolean showRefCount,
		boolean showUnamed) {
		return ProcessHelper.getConnections(showRefCount, showUnamed, element);
	}
	public long getIgnoredSignalMask() {
		return ProcessHelper.getIgnoredSignalMask(element);
	}
	public long getPendingSignalMask() {
		return ProcessHelper.getPendingSignalMask(element);
	}
	/**
	 * Return the source object for this proces.
	 */
	public ISystemDataSource getSource() {
		// Same source as the owning system data.
		return getSystem().getSource();
	}
	public int getUID(boolean real) {
		return ProcessHelper.getUID(real, element);
	}
	public int getGID(boolean real) {
		return ProcessHelper.getGID(real, element);
	}
	public int getGroup() {
		return ProcessHelper.getGroup(element);
	}
	public int getSession() {
		return ProcessHelper.getSession(element);
	}
	/**
	 * Linear search of the owning system's processes for the parent pid; null if no process has
	 * it.
	 */
	public IProcessData getParent() {
		int pid = ProcessHelper.getParentPid(element);
		IProcessData[] array = getSystem().getProcesses();
		for (int i= 0; i < array.length; i++) {
			if (array[i].getPid() == pid)
				return array[i];
		}
		return null;
	}
}
