package com.alrarix.tools.ide.dbgmalloc.core.service;

import org.eclipse.debug.core.model.IDebugTarget;

/**
 * A debug target associated with an analysis collection session.
 */
public interface IAnalysisDebugTarget extends IDebugTarget {

	/**
	 * Returns the analysis collection session associated with this debug target.
	 * @return the analysis collection session
	 */
	public IAnalysisCollectionSession getCollectionSession();


}
