package com.alrarix.tools.ide.profiler.core;

/**
 * Generic interface to element related to queriable component
 */
public interface IProfilerComponentElement extends IProfilerElement {
	/**
	 * Returns the data queriable component 
	 */
	public IProfilerComponent getComponent();
	/**
	 * Returns parent element
	 */
	public IProfilerElement getParent();
}
