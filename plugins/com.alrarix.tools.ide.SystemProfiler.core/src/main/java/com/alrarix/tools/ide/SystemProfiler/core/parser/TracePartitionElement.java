package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.AbstractNamedTraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

import java.util.ArrayList;

/**
 * Represent a partition from trace.
 * This is more or less just a node in the trace tree
 * and is NOT considered concrete a data object.
 *
 */
public class TracePartitionElement extends AbstractNamedTraceElement implements ITraceElement
{
    /**
     * Both budgets start at -1 and stay there until something assigns them.
     */
    public class Budget {
    	public int cpu = -1;
    	public int critical = -1;
    }
    
    public int id;
	public String stringID;
	// TODO: These should maybe go on the CURRENT PROCESS object...
	public long startcycle;			// Start cycle
	public long endcycle;			// End cycle
	protected Budget budget = new Budget();
	
	/**
	 * All children
	 */
	private ArrayList allChildren = new ArrayList(0);
	
	public TracePartitionElement()
	{
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getParent()
	 */
	public com.alrarix.tools.ide.SystemProfiler.core.ITraceElement getParent()
	{
		// Partitions are top level and never knows its parent
		return null;
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getFullName()
	 */
	public String getFullName()
	{
		return getName();
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getName()
	 */
	public String getName()
	{
		// With no name set, this falls back to "Partition " plus the id, e.g. id 3 gives
		// "Partition 3". Otherwise only the text after the last '/' is kept, e.g. "a/b" gives "b".
		String sname = super.getName();
		if (sname == null) {
			sname = "Partition " + Integer.toString(id);
		} else {
			// Just in case....
			//
			int index = sname.lastIndexOf("/");
			if (index != -1) {
				sname = sname.substring(index + 1);
			}
		}
		
		return sname;
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getStringID()
	 */
	public String getStringID()
	{
		// Built once and cached, e.g. id 7 gives "part-7". Changing id afterwards does not change
		// an already built value.
		if (stringID == null) {
			stringID = "part-" + id;
		}
		
		return stringID;
	}
	
	public void parentNameChanged()
	{
		
	}
	
	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getChildren()
	 */
	public com.alrarix.tools.ide.SystemProfiler.core.ITraceElement[] getChildren()
	{
		return (ITraceElement[])allChildren.toArray(new ITraceElement[0]);
	}
	
	/**
	 * Add a child (only if it is NOT already in there)
	 */
	
	public void addChild(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement child)
	{
		// The check goes through the child's equals, so adding the same element twice leaves a
		// single entry.
		if (!allChildren.contains(child)) {
			allChildren.add(child);
		}
	}
	
	/**
	 * Remove a child
	 */
	public void removeChild(ITraceElement child)
	{
		allChildren.remove(child);
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getID()
	 */
	public int getID() {
		return id;
	}

	/**
	 * Return NULL by default
	 */
	public ITraceElement getParentProcess()
	{
		return null;
	}
	
	/**
	 * The thread only becomes a child here. Its parent is not set, unlike in the process version.
	 */
	public void addThread(TraceThreadElement thread)
	{
		addChild(thread);
	}
	
	public long getStartCycle() {
		return startcycle;
	}

	public long getEndCycle(){
		return endcycle;
	}
	
	/**
	 * A String counts as equal when it matches getStringID(), so a partition can be found by its
	 * string ID.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof String) {
			return ((String)obj).equals(getStringID());
		}
		return super.equals(obj);
	}
	
	
	public Budget getBudget() {
		return budget;
	}
}
