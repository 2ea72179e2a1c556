package com.alrarix.tools.ide.dbgmalloc.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An analysis session represents a single session from which
 * memory analysis information may be obtained.
 */
public interface IAnalysisSession extends IAnalysisParent, IAnalysisElement {
	/**
	 * Returns this session's ID.
	 * @return session ID
	 */
	public String getID();
	/**
	 * Returns the session resource.
	 * @return underlying project
	 */
	public IProject getSessionProject();
	/**
	 * Returns whether this session contains the given project.
	 * @param project the project check for
	 * @return <code>true</code> if it belongs to this session
	 */
	public boolean containsProject(IProject project);
	/**
	 * Returns whether this session contains the given resource.
	 * @param resource
	 * @return <code>true</code> if it belongs to this session, <code>false</code> otherwise
	 */
	public boolean containsResource(IResource resource);
	/**
	 * Returns the project corresponding to the given resource project.
	 * @param project
	 * @return corresponding analysis project
	 */
	public IAnalysisProject getProject(IProject project);
	/**
	 * Returns the project corresponding to the given name.
	 * @param name project name
	 * @return corresponding analysis project
	 */
	public IAnalysisProject getProject(String name);
	/**
	 * Returns all project currently in the session.
	 * @return list of session projects
	 */
	public IAnalysisProject[] getProjects();
	/**
	 * Returns all projects that have been included in the session.
	 * Note: This will return projects that have since been deleted.
	 * @return array of session projects
	 */
	public IProject[] getIncludedProjects();
	/**
	 * Returns the session start time.
	 * @return start time in milliseconds
	 */
	public long getStartTime();
	/**
	 * Returns the duration of the session in milliseconds.
	 * @return session duration
	 */
	public long getDuration();
	/**
	 * Returns this session's comment.
	 * @return session comment
	 */
	public String getComment();
	/**
	 * Sets this session's comment.
	 * @param comment
	 * @throws CoreException
	 */
	public void setComment(String comment) throws CoreException;
	/**
	 * Rename this session, and corresponding project name.
	 * @param name
	 * @param monitor
	 * @throws CoreException
	 */
	public void rename(String name, IProgressMonitor monitor) throws CoreException;
	/**
	 * Delete this session and corresponding project and resources.
	 * @param monitor
	 * @throws CoreException
	 */
	public void delete(IProgressMonitor monitor) throws CoreException;
	/**
	 * Returns the path to the analysis executable for this session,
	 * or <code>null</code> if none is available.
	 * @return path to analysis program
	 */
	public IPath getExeFile();
	/**
	 * Returns the executable binary for this session, or <code>null</code>
	 * if none is available.
	 * @return session binary
	 */
	public IBinary getSessionBinary();
	/**
	 * Returns the source locator for this session,
	 * or <code>null</code> if one is not available.
	 * @return source locator
	 */
	public ISourceLocator getSourceLocator();
	/**
	 * Returns whether this session is currently active
	 * in the analysis collection service.
	 * @return <code>true</code> if the session is active
	 */
	public boolean isActive();
	/**
	 * Returns the collection session corresponding to this analysis session
	 * or <code>null</code> if one is not available.
	 * @return corresponding collection session
	 */
	public IAnalysisCollectionSession getCollectionSession();
	/**
	 * Returns the memory event corresponding to the given event ID.
	 * @param eventID the event ID
	 * @return corresponding event or <code>null</code> if one is not found.
	 */
	public IMemoryEvent getEvent(long eventID);
	/**
	 * Returns all event data for this session.
	 * @return all events in the session
	 */
	public IMemoryEvent[] getEvents();
}
