package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * Manages source code by determining source locations
 * for backtrace addresses.
 * 
 */
public interface ISourceLocator {
	/*
	 * Returns the source element for the given address.
	 * @param backtrace element to match
	 * @param alwaysAdd <code>true</code> to add source element if not found
	 * @return element in the model
	 */
	public ISourceElement getSourceElement(IBacktraceElement element, boolean alwaysAdd);
	/*
	 * Returns the backtrace element for the given source element.
	 * @param source element to match
	 * @param alwaysAdd <code>true</code> to add backtrace element if not found
	 * @return element in the model
	 */
	public IBacktraceElement getBacktraceElement(ISourceElement element, boolean alwaysAdd);
}
