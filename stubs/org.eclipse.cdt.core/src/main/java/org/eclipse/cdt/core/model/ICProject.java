/*
 * Stand-in for CDT's ICProject (CDT is not served): the C/C++ view of a workspace project.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * ICProject extends ICContainer in this stub, so it has getBinaries; in CDT it does not extend
 * ICContainer.
 */
public interface ICProject extends ICContainer {
	IProject getProject();

	ICElement findElement(IPath path) throws CModelException;

	IBinaryContainer getBinaryContainer() throws CModelException;

	IArchiveContainer getArchiveContainer() throws CModelException;

	ISourceRoot[] getSourceRoots() throws CModelException;

	IIncludeReference[] getIncludeReferences() throws CModelException;

	IPathEntry[] getRawPathEntries() throws CModelException;

	IPathEntry[] getResolvedPathEntries() throws CModelException;

	void setRawPathEntries(IPathEntry[] entries, IProgressMonitor monitor) throws CModelException;
}
