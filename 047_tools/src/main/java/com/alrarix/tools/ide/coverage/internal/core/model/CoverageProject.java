/*
 * Treats a workspace project as the top coverage folder of one session, whose parent is the
 * session itself. Its info is a project info held in the manager's project map and created on
 * first use through the session's factory.
 */
package com.alrarix.tools.ide.coverage.internal.core.model;

import com.alrarix.tools.ide.coverage.core.model.ICoverageFactory;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProjectInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageResourceInfo;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CoverageProject extends CoverageFolder implements ICoverageProject {
	
	public CoverageProject(ICoverageSession session, IProject resource) {
		super(session, resource);
	}
	
	public ICoverageSession[] getSessions() throws CoreException {
		// Asks the manager, so the result lists every session covering this project, not only its
		// own.
		return CoverageModelManager.getDefault().getCoverageSessions((IProject)getResource());
	}
	protected final ICoverageResourceInfo getResourceInfo()throws CoreException {
		// Locking on the manager makes lookup, creation and storing one step for callers that lock
		// the same object. Two calls here therefore cannot both create an info for the same
		// session and project.
		synchronized(CoverageModelManager.getDefault()){
			ICoverageProjectInfo info = CoverageModelManager.getDefault().getInfo(getSession(), (IProject)getResource());
			if (info == null) {
				 ICoverageFactory factory = CoverageModelManager.getDefault().getInfoFactory(getSession());
				 info = factory.createProjectInfo(getSession(), (IProject)getResource());
				 CoverageModelManager.getDefault().putInfo(getSession(), (IProject)getResource(), info);
			}
			return info;
		}
	}
	
	public ICoverageProject getProject() {
		return this;
	}

	/**
	 * The parent is always the session the constructor took, so no walk up the tree is needed.
	 */
	public ICoverageSession getSession(){
		return (ICoverageSession)getParent();
	}
}
