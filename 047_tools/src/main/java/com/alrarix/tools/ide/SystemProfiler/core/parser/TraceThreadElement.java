/*
 * Represents a thread inside a process in the trace element tree. Callers set the owning process
 * through the public parent field. That process feeds both the full name and the string ID, which
 * are rebuilt on every call. The short name defaults to "Thread <id>" and is cached on first use,
 * unless setThreadName supplies one. Children sit in a list without duplicates, and equals matches
 * a String against the string ID.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;

import java.util.ArrayList;

public class TraceThreadElement implements ITraceElement {

	public int id;

	public long startcycle;

	public long endcycle;

	private String name;

	public TraceProcessElement parent;

	private ArrayList allChildren = new ArrayList(0);

	public TraceThreadElement(int id) {
		this.id = id;
	}

	public TraceThreadElement(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Replaces the name, including one that getName generated earlier.
	 */
	public void setThreadName(String name) {
		this.name = name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getFullName()
	 */
	public String getFullName() {
		// With no parent the result starts with " - "; for example, " - Thread 3".
		StringBuffer buffer = new StringBuffer();
		
		if (parent != null) {
			buffer.append(parent.getFullName());
		}
	
		buffer.append(" - ");
		buffer.append(getName());
		
		return buffer.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getName()
	 */
	public String getName() {
		if (name == null) {
			name = new StringBuffer("Thread ")
				.append(id).toString();
		}
		return name;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getID()
	 */
	public int getID() {
		return id;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getStringID()
	 */
	public String getStringID() {
		// parent must be set, since it is dereferenced here. For example, thread 3 in process 12
		// gives "pr-12-th-3". The result is not cached, so it follows later changes to id or to
		// the parent reference.
		return new StringBuffer(String.valueOf(parent.getStringID())).append("-th-").append(id).toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getParent()
	 */
	public ITraceElement getParent() {
		return parent;
	}

	/*
	 * (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceElement#getChildren()
	 */
	public ITraceElement[] getChildren() {
		// Returns a new array on each call.
		return (ITraceElement[]) allChildren.toArray(new ITraceElement[0]);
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

	public int getThreadId() {
		return id;
	}

	public long getStartCycle() {
		return startcycle;
	}

	public long getEndCycle() {
		return endcycle;
	}

	public TraceProcessElement getProcess() {
		return parent;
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
