package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.runtime.CoreException;

/**
 * This class is a factory for getting instrumented resource for gcc
 * but will be loaded through the extension point
 */
public class CoverageInfoFactory_34 extends CoverageInfoFactory {

 
	/**
	 * @see CoverageInfoFactory#getSessions()
	 */
	@Override
	public ICoverageSession[] getSessions() throws CoreException{
		// This is overridden because the base lookup uses the 295 id. The string here must match
		// getCompilerID, or listeners and sessions end up under different ids.
		return SessionManager.getDefault().getSessions("com.alrarix.tools.ide.coverage.core.gcc.34");
	}
	
	/**
	 * @see CoverageInfoFactory#getSession(String)
	 */
	@Override
	public ICoverageSession getSession(String sessionId) throws CoreException{
		// This uses the same id as getSessions and getCompilerID, for the same reason.
		return SessionManager.getDefault().getSession("com.alrarix.tools.ide.coverage.core.gcc.34", sessionId);
	}
	

	@Override
	public ICoverageResourceInfo createFileInfo(ICoverageResource coverageResource) throws CoreException{
		// File info is the only version-specific info, and folder and project infos come from the
		// base class.
		return new CoverageFileInfo34(coverageResource);
	}

	@Override
	public String getCompilerID() {
		return "com.alrarix.tools.ide.coverage.core.gcc.34";
	}
}
