package com.alrarix.tools.ide.SystemProfiler.core;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Represents an element in a trace that has a name and children.
 */
public interface ITraceElement extends IAdaptable {
	/**
	 * Gets the fully-qualified name (if applicable).
	 * @return The full name; must not return null.
	 */
	public String getFullName();
	
	/**
	 * Gets the (possibly non-unique) simple name.
	 * @return The name (must not return null).
	 */
	public String getName();
	
	/**
	 * Gets a unique numeric ID for this element. 
	 * @return The ID.
	 */
	public int getID();
	
	/**
	 * Gets a string ID that represents the full path of this
	 * element.
	 * @return The ID.
	 */
	public String getStringID();
	
	/**
	 * Gets the parent of this element; may be null if this is a top-level element
	 * or the parent has not yet been set.
	 * @return The parent or null if there is no parent.
	 */
	public ITraceElement getParent();
	
	/**
	 * Gets the array of children.  If no children, return a zero-length array.
	 * @return The children.
	 */
	public ITraceElement[] getChildren();
	
	/**
	 * Sets the name (if applicable).
	 * @param name The name.
	 */
	public void setName(String name);

	/**
	 * Adds a child; if this one already has the child, nothing happens.
	 * @param traceElement The child.
	 */
	public void addChild(ITraceElement traceElement);

	/**
	 * Removes a child; if this one doesn't already have the child, nothing happens.
	 * @param traceElement The child.
	 */
	public void removeChild(ITraceElement traceElement);
	
	/**
	 * Renames are reported to this provider. Setting it does not notify the provider itself.
	 */
	public void setTraceEventProvider(ITraceEventProvider traceEventProvider);
	
	/**
	 * May be null if no provider was set, in which case renames notify nobody.
	 */
	public ITraceEventProvider getTraceEventProvider();
}
