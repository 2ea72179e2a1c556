package com.alrarix.tools.ide.dbgmalloc.core.model;

/**
 * Interface for an element that is associated with some memory
 * analysis session model.
 */
public interface ISessionElement {

	/**
	 * Returns the session associated with this element.
	 * @return containing session
	 */
	public IAnalysisSession getSession();
}
