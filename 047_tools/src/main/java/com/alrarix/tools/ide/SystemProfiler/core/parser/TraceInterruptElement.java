/*
 * Represents one interrupt number as a root node of the trace element tree. It has no parent and
 * keeps its children in a list without duplicates. Its display name and string ID come from the
 * interrupt number in hex; each is built the first time it is asked for and then cached. equals
 * lets a String be matched against the string ID, so an element can be compared directly to an ID
 * string.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.utils.Fmt;

import java.util.ArrayList;

public class TraceInterruptElement implements ITraceElement {

	/**
	 * getID returns this number, and the generated name and string ID are built from it.
	 */
	public int interupt;
	
	private ArrayList allChildren = new ArrayList(0);
	
	private String name;

	private String stringID;
	
	/**
	 * No method of this class reads or writes this field; callers set and read it directly.
	 */
	public ITraceElement last_active_handler;
	
	public TraceInterruptElement(int interupt, String name) {
		this.interupt = interupt;
		this.name = name;
	}

	public TraceInterruptElement(int interupt) {
		this.interupt = interupt;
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
		// The generated name is cached, so changing interupt afterwards does not change the name.
		if (name == null) {
			name = new StringBuffer("Interrupt ")
				.append(Fmt.toHex(1, interupt)).toString();
		}
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getID()
	 */
	public int getID() {
		return interupt;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getStringID()
	 */
	public String getStringID() {
		// Cached like the name. The "int-" prefix keeps these IDs apart from process IDs, which
		// start with "pr-".
		if (stringID == null) { 
			stringID = new StringBuffer("int-")
				.append(Fmt.toHex(1, interupt)).toString();
		}
		
		return stringID;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getParent()
	 */
	public ITraceElement getParent() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getChildren()
	 */
	public ITraceElement[] getChildren() {
		
		// Returns a new array on each call, so callers cannot change the child list through it.
		ITraceElement[] elements = (ITraceElement[])allChildren.toArray(new ITraceElement[0]);
		return elements;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#addChild(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public void addChild(ITraceElement element) {
		// ArrayList.contains compares using the argument's equals. For the element classes in this
		// package that is identity when the other object is not a String.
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
	
    /**
     * Equality check. Check if the two string ids are same.
     */
    public boolean equals(Object arg0) {
        // Any argument that is not a String falls back to Object identity.
        if (arg0 instanceof String) {
        	return ((String)arg0).equals(getStringID());
        }
        
    	return super.equals(arg0);
    }
}
