package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface for an analysis element delta visitor.
 */
public interface IAnalysisElementDeltaVisitor {
	/**
	 * Visit the given {@link IAnalysisElementDelta}.
	 * @param delta
	 * @return return <code>false</code> to stop the visiting.
	 * @throws CoreException
	 */
	public boolean visit(IAnalysisElementDelta delta) throws CoreException;
}
