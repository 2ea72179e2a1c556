package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.runtime.CoreException;

/**
 * Interface for an analysis element visitor.
 */
public interface IAnalysisElementVisitor {
	/**
	 * Visit the given {@link IAnalysisElement}.
	 * @param element 
	 * @return return <code>false</code> to stop the visiting.
	 * @throws CoreException
	 */
	public boolean visit(IAnalysisElement element) throws CoreException;
}
