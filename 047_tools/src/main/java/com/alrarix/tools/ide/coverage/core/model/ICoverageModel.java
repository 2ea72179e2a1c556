/*
 * Root of the coverage tree. It lists every session and project, finds a session by id, registers
 * change listeners and combines sessions under a new name.
 */
package com.alrarix.tools.ide.coverage.core.model;

import com.alrarix.tools.ide.coverage.core.ICoverageChangeListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICoverageModel extends ICoverageParent, ICoverageElement {

	ICoverageSession[] getCoverageSessions() throws CoreException;
	
	IProject[] getProjects() throws CoreException;

	ICoverageSession getCoverageSession(String id) throws CoreException;
	
	void addCoverageChangeListener(ICoverageChangeListener listener);

	void removeCoverageChangeListener(ICoverageChangeListener listener);

	/**
	 * Takes a name, whereas ICoverageFactory.combineSessions takes a type id.
	 */
	ICoverageSession combine(String name, ICoverageSession[] sessions, IProgressMonitor monitor) throws CoreException;
}
