package com.alrarix.tools.ide.dbgmalloc.core.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Analysis model providing access to the analysis resources
 * in the workspace.
 */
public interface IAnalysisModel extends IAnalysisParent, IAnalysisElement {
	/**
	 * Returns the analysis sessions that are available in the analysis
	 * model.
	 * @return available analysis sessions
	 */
	public IAnalysisSession[] getAnalysisSessions();
	/**
	 * Returns <code>IProject</code>s corresponding to all resources managed
	 * by the analysis model.
	 * @return projects underlying analysis resources
	 * @throws CoreException
	 */
	public IProject[] getProjects() throws CoreException;
	/**
	 * Returns the corresponding <code>IAnalysisSession</code> for the given id.
	 * @param id session ID
	 * @return analysis session or <code>null</code> if none
	 * @throws CoreException
	 */
	public IAnalysisSession getAnalysisSession(String id) throws CoreException;
}
