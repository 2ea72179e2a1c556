package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.AbstractTraceElement;

/**
 * Represent a process from trace.
 * This is more or less just a node in the trace tree
 * and is NOT considered concrete a data object.
 *
 */
public class TraceProcessElement extends AbstractTraceElement
{
	private int pid;
	public TraceProcessElement parentProcess;
	public long startcycle;			// Start cycle
	public long endcycle;			// End cycle
	
	static final String ID_SEPARATOR = "pr-";
	
	public TraceProcessElement(int pid, String name)
	{
		// A null name is replaced by "Process " plus the pid, e.g. pid 12 gives "Process 12".
		this.name = (name == null) ? "Process " + Integer.toString(pid) : name;
		this.pid = pid;
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.AbstractNamedTraceElement#getName()
	 */
	public String getName() {
		// Only the part after the last '/' is returned, e.g. "/bin/ksh" gives "ksh". A null name
		// stays null.
		String sname = super.getName();
		int index = -1;
		
		if (sname == null) {
			index = -1;
		} else {
			// Just in case....
			index = sname.lastIndexOf("/");
		}
		
		if (index != -1) {
			sname = sname.substring(index + 1);
		}
		
		return sname;
	}

	public void setName(String sname)
	{
		// The cached full name is dropped first, so the next lookup uses the new name.
		clearFullNameCache();
		super.setName(sname);
	}
	
	public void setPid(int pid)
	{
		this.pid = pid;
		// The string ID depends on the pid, so the cached copy is dropped after the pid changes.
		clearStringIDCache();
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getID()
	 */
	public int getID()
	{
		return pid;
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.AbstractTraceElement#getIDSeparator()
	 */
	public String getIDSeparator() {
		return ID_SEPARATOR;
	}
	
	public int getPid()
	{
		return pid;
	}
	
	/**
	 * Return the parent process
	 */
	public TraceProcessElement getParentProcess()
	{
		return parentProcess;
	}
	
	public void addThread(TraceThreadElement thread)
	{
		// Only the thread's parent link is set. The process keeps no list of its threads.
		thread.setParent(this);
	}
	
	/**
	 * @return start cycle count
	 */
	public long getStartCycle() {
		return startcycle;
	}

	/**
	 * @return end cycle count
	 */
	public long getEndCycle() {
		return endcycle;
	}
}
