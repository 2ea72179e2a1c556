/*
 * Abstract factory that hands session and listener work to SessionManager.getDefault() and maps
 * resource type codes to info objects. Subclasses supply createFileInfo and getCompilerID.
 * Listeners are added and removed under getCompilerID, while getSession and getSessions here look
 * sessions up under the fixed "com.alrarix.tools.ide.coverage.core.gcc.295" id instead.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactory;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFactoryListener;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResource;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class CoverageInfoFactory implements ICoverageFactory {

	/**
	 * @see ICoverageFactory#addCoverageFactoryListener(ICoverageFactoryListener)
	 */
	@Override
	public void addCoverageFactoryListener(ICoverageFactoryListener listener) {
		// Listeners are registered per compiler id; removal at the end of the class uses the same
		// key.
		SessionManager.getDefault().addFactoryListener(getCompilerID(),listener);		
	}

	/**
	 * @see ICoverageFactory#combineSessions(String, ICoverageSession[], IProgressMonitor)
	 */	
	@Override
	public ICoverageSession combineSessions(String resultName,ICoverageSession [] sessions, IProgressMonitor monitor) throws CoreException {
		// Combining passes no compiler id and goes straight to SessionManager.
		return SessionManager.getDefault().combineSession(resultName,sessions,monitor);
	}

	/**
	 * @see ICoverageFactory#createResourceInfo(int, ICoverageResource)
	 */
	@Override
	public ICoverageResourceInfo createResourceInfo(int type, ICoverageResource thisResource) throws CoreException {
		// 1 = project, 2 = folder, 3 = file
		switch (type) {
		// Code 3 is the only case that depends on the subclass.
		case 3:
			return createFileInfo(thisResource);
			
		// A new info object is created on each call; nothing is cached here.
		case 2:
			return new CoverageFolderInfo(thisResource);
			
		case 1:
			return new CoverageProjectInfo(thisResource);
			
		// Codes other than 1 to 3 raise a CoreException with status code -1.
		default :
			throw new CoreException(new Status(IStatus.ERROR,
					CoverageCorePlugin.getUniqueIdentifier(), -1, "Unknown type", null));
		}
	}

	
	/*
	 * This is version dependent, see the subclasses.
	 */
	public abstract ICoverageResourceInfo createFileInfo(ICoverageResource coverageResource) throws CoreException;

	/*
	 * The default implementation uses com.alrarix.tools.ide.coverage.core.gcc.295 as the
	 * gcc compiler id
	 * @see com.alrarix.tools.ide.coverage.core.model.ICoverageFactory#getSession(java.lang.String)
	 */
	@Override
	public ICoverageSession getSession(String sessionId) throws CoreException {
		// The id here is fixed and does not come from getCompilerID.
		return SessionManager.getDefault().getSession("com.alrarix.tools.ide.coverage.core.gcc.295",sessionId);
	}

	/*
	 * The default implmentation uses com.alrarix.tools.ide.coverage.core.gcc.295 as the
	 * gcc compiler id
	 * @see ICoverageFactory#getSessions()
	 */
	@Override
	public ICoverageSession[] getSessions() throws CoreException {
		return SessionManager.getDefault().getSessions("com.alrarix.tools.ide.coverage.core.gcc.295");
	}
	
	/**
	 * @see ICoverageFactory#removeCoverageFactoryListener(ICoverageFactoryListener)
	 */
	@Override
	public void removeCoverageFactoryListener(ICoverageFactoryListener listener) {
		// Uses the same key as addCoverageFactoryListener, so only listeners added by a factory
		// with the same id are found.
		SessionManager.getDefault().removeFactoryListener(getCompilerID(),listener);
	}
}
