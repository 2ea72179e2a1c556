package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.cdt.core.IAddress;

/**
 * Represents a valid pointer location.
 * Every address in a pointer backtrace resolves to a backtrace element.
 */
public interface IBacktraceElement extends ISessionElement, Comparable {
	/**
	 * Returns the address for this backtrace element.
	 * @return backtrace address
	 */
	public IAddress getAddress();
	/**
	 * Returns the binary containing this backtrace element.
	 * @return containing binary object
	 */
	public IBinary getBinary();
}
