/*
 * Represents one handler that a process attached to an interrupt, identified by the interrupt
 * number and the pid. Callers place it under its interrupt by setting the public parent field,
 * which getParent returns. The short name defaults to the pid, and the full name puts the
 * interrupt in hex in front of it. The string ID combines both numbers. The name and the ID are
 * built on first use and cached. Children sit in a list without duplicates, and equals matches a
 * String against the string ID.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.utils.Fmt;

import java.util.ArrayList;

public class TraceInterruptHandlerElement implements ITraceElement {

	protected int interrupt;
	
	protected int pid;
	
	/**
	 * Kept in insertion order; addChild skips an element already present according to its equals.
	 */
	private ArrayList allChildren = new ArrayList(0);
	
	public TraceInterruptElement parent;
	
	private String name;

	private String stringID;

	public TraceInterruptHandlerElement(int interrupt, int pid, String name)
	{
		this.interrupt = interrupt;
		this.pid = pid;
		this.name = name;
	}
	
	public TraceInterruptHandlerElement(int interrupt, int pid)
	{
		this.interrupt = interrupt;
		this.pid = pid;
		this.name = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getFullName()
	 */
	public String getFullName() {
		// Built fresh on each call, but uses the cached short name. For example, pid 12 with no
		// given name ends in " - Handler from pid 12", after "Interrupt " and the interrupt in
		// hex.
		return new StringBuffer("Interrupt ")
			.append(Fmt.toHex(1, interrupt))
			.append(" - ")
			.append(getName()).toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getName()
	 */
	public String getName() {
		if (name == null) {
			name = new StringBuffer("Handler from pid ")
				.append(pid).toString();
		}
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getID()
	 */
	public int getID() {
		// getID and getInterrupt both return the interrupt number, so two handlers of the same
		// interrupt share an ID. Only the string ID tells them apart.
		return interrupt;
	}

	public int getInterrupt()
	{
		return interrupt;
	}
	
	public int getPid() {
		return pid;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getStringID()
	 */
	public String getStringID() {
		if (stringID == null) {
			// Both numbers are written with Fmt.toHex, unlike the decimal pid used in the default
			// name.
			stringID = new StringBuffer("int-")
				.append(Fmt.toHex(1, interrupt))
				.append(" pid-")
				.append(Fmt.toHex(1, pid)).toString();
		}
		
		return stringID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getParent()
	 */
	public ITraceElement getParent() {
		// Null until a caller assigns parent.
		return parent;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getChildren()
	 */
	public ITraceElement[] getChildren() {
		
		ITraceElement[] elements = (ITraceElement[])allChildren.toArray(new ITraceElement[0]);
		return elements;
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

    /*
     * Equality check. Check if the two string ids are same.
     */
    public boolean equals(Object arg0) {
        if (arg0 instanceof String) {
        	return ((String)arg0).equals(getStringID());
        }
        
    	// Any argument that is not a String falls back to Object identity.
    	return super.equals(arg0);
    }
}
