/*
 * One recorded coverage run, with its factory id, id, projects, start time, duration, editable
 * comment and active flag. It also gives the collection session tied to it. It can be renamed and
 * deleted with progress reporting.
 */
package com.alrarix.tools.ide.coverage.core.model;

import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICoverageSession extends ICoverageParent, ICoverageElement{

	String getFactoryID();
	
	String getID();
	
	IProject getSessionProject();
	
	ICoverageProject getProject(String name) throws CoreException;

	ICoverageProject[] getProjects() throws CoreException;
	
	long getStartTime();

	long getDuration();

	String getComment();
	
	void setComment(String comment) throws CoreException;

	boolean isActive();

	ICoverageCollectionSession getCollectionSession();

	void rename(String newName, IProgressMonitor monitor) throws CoreException;

	void delete(IProgressMonitor monitor) throws CoreException;
}
