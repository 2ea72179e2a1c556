/*
 * Represents a process in the trace element tree. It has no constructor, so whoever builds it
 * fills the public fields directly: pid, name, parent process, and start and end cycles. getParent
 * reports no parent, while the spawning process is kept separately in parentProcess. Threads and
 * other children go into a list without duplicates. The string ID is "pr-" plus the decimal pid,
 * built on first use and cached.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

import java.util.ArrayList;

public class TraceProcessElement implements ITraceElement {

	public int			pid;
	
	public TraceProcessElement parentProcess;
	
	public String name;

	public long startcycle;

	public long endcycle;

	private ArrayList allChildren = new ArrayList(0);
	
	/**
	 * Public, so a value set here before the first getStringID call replaces the generated one.
	 */
	public String stringID;
	
	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getParent()
	 */
	public ITraceElement getParent() {
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getFullName()
	 */
	public String getFullName() {
		return getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getName()
	 */
	public String getName() {
		
		// return the name of process minus the path
		if (name == null) {
			// With no name, a fresh "Process <pid>" string is returned on each call and is not
			// stored, so name stays null.
			return new StringBuffer("Process ")
				.append(Integer.toString(pid)).toString();
		}

		// Only the part after the last '/' is shown; for example, "/bin/sh" gives "sh". A name
		// without '/' is returned unchanged.
		int index = name.lastIndexOf("/");

		return index == -1 ? name : name.substring(index + 1);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getID()
	 */
	public int getID() {
		return pid;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getStringID()
	 */
	public String getStringID() {
		if (stringID == null) {
			stringID = new StringBuffer("pr-")
				.append(pid).toString();
		}
		
		return stringID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getChildren()
	 */
	public ITraceElement[] getChildren() {
		// Returns a new array on each call.
		return (ITraceElement[])allChildren.toArray(new ITraceElement[0]);
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#addChild(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public void addChild(ITraceElement element) {
		if (!allChildren.contains(element)) {
			allChildren.add(element);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#removeChild(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public void removeChild(ITraceElement element) {
		allChildren.remove(element);
	}

	public int getPid()
	{
		return pid;
	}

	public TraceProcessElement getParentProcess()
	{
		return parentProcess;
	}
	
	/**
	 * Same as addChild, so a thread already present is not added twice.
	 */
	public void addThread(TraceThreadElement el) {
		addChild(el);
	}
	
	public long getStartCycle() {
		return startcycle;
	}

	public long getEndCycle() {
		return endcycle;
	}
	
	/*
	 * Equality check. Check if the two string ids are same.
	 */
	public boolean equals(Object arg0) {
		if (arg0 instanceof String) {
			return ((String)arg0).equals(getStringID());
		}
		
		return super.equals(arg0);
	}
}
