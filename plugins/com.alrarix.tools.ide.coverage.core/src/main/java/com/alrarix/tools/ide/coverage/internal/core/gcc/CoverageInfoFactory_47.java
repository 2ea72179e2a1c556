/*
 * Serves gcc 4.7 coverage data: session lookups go to the shared SessionManager under this
 * factory's compiler ID, and file info comes from CoverageFileInfo47.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.runtime.CoreException;

/**
 * Factory of the gcc 4.7 coverage sessions, loaded through the coverageFactories extension point.
 */
public class CoverageInfoFactory_47 extends CoverageInfoFactory {

	@Override
	public ICoverageSession[] getSessions() throws CoreException {
		// Only sessions registered under the ID from getCompilerID are returned, so changing that
		// string changes which sessions this factory sees.
		return SessionManager.getDefault().getSessions(getCompilerID());
	}

	@Override
	public ICoverageSession getSession(String sessionId) throws CoreException {
		return SessionManager.getDefault().getSession(getCompilerID(), sessionId);
	}

	@Override
	public ICoverageResourceInfo createFileInfo(ICoverageResource coverageResource) throws CoreException {
		// Each call builds a new info object; nothing is cached here.
		return new CoverageFileInfo47(coverageResource);
	}

	@Override
	public String getCompilerID() {
		return "com.alrarix.tools.ide.coverage.core.gcc.47"; //$NON-NLS-1$
	}
}
