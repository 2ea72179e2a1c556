/*
 * Supplies coverage sessions and the projects they cover, and builds the file, folder and project
 * info objects for a given session. It also merges several sessions into one under a type id.
 * Listeners registered here take CoverageFactoryEvent notices through factoryChanged.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICoverageFactory {
	ICoverageSession[] getSessions() throws CoreException;
	IProject[] getProjects() throws CoreException;
	void addCoverageFactoryListener(ICoverageFactoryListener listener);
	void removeCoverageFactoryListener(ICoverageFactoryListener listener);
	
	ICoverageFileInfo createFileInfo(ICoverageSession session, IFile file) throws CoreException;
	ICoverageFolderInfo createFolderInfo(ICoverageSession session, IFolder folder) throws CoreException;
	ICoverageProjectInfo createProjectInfo(ICoverageSession session,IProject project) throws CoreException;
	
	/**
	 * Takes a type id, whereas ICoverageModel.combine takes a name.
	 */
	ICoverageSession combineSessions(String typeID,ICoverageSession[] sessions,IProgressMonitor monitor) throws CoreException;
}
