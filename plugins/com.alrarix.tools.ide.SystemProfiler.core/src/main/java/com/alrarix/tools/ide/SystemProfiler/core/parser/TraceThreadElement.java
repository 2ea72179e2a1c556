package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.AbstractTraceElement;

/**
 * Represent a thread from trace.
 * This is more or less just a node in the trace tree
 * and is NOT considered concrete a data object.
 *
 */
public class TraceThreadElement extends AbstractTraceElement {
	private int id;
	
	static final String ID_SEPARATOR = "-th-";
	
	public TraceThreadElement(int thid) {
		this (thid, null);
	}
	
	public TraceThreadElement(int thid, String tname)
	{
		this.id = thid;
		// A null name is replaced by "Thread " plus the id, e.g. 4 gives "Thread 4".
		this.name = (tname == null) ?
		"Thread " + Integer.toString(thid) : tname;
	}
	
	public void setName(String sname)
	{
		clearFullNameCache();
		super.setName(sname);
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getID()
	 */
	public int getID()
	{
		return id;
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.AbstractTraceElement#getIDSeparator()
	 */
	public String getIDSeparator() {
		return ID_SEPARATOR;
	}
	
	public int getThreadId()
	{
		return id;
	}
	
	public TraceProcessElement getProcess()
	{
		// The cast assumes the parent is a process. Any other parent type throws
		// ClassCastException, and no parent gives null.
		return (TraceProcessElement)getParent(); 
	}
}
