package com.alrarix.tools.ide.coverage.core.model;

import com.alrarix.tools.ide.coverage.core.ICoverageCollectionSession;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A coverage session.
 *
 */
public interface ICoverageSession extends ICoverageResource {
	
	/**
	 * Factory ID of this session. ICoverageModel.getCoverageSession takes a session factory ID.
	 */
	public String getFactoryID();
	/**
	 * Returns the ID of the session.
	 * 
	 * @return The ID of the session.
	 */
	public String getID();
	
	 
	/**
	 * Returns the CPU architecture of the session.
	 */
 	public String getCPUArch();
	/**
	 * Returns the original project path this coverage is mapped to.
	 */
	public IPath getProjectMapping(IPath path); 
	/**
	 * Returns the projects under this session
	 * @return An array of project paths.
	 */
	public IPath[] getProjectPathsInSessionArea();
	/**
	 * Returns the project resource with the given path. The path must be the path
	 * that is returned by {@link #getProjectPathsInSessionArea()}. 
	 * 
	 * @param projectPath The path to the project in the session area.
	 * @return The project within this session or <code>null</code>.
	 */
	public ICoverageProject getCoverageProject( IPath projectPath ) throws CoreException;

	/**
	 * Returns an array of the project in this session.
	 * 
	 * @return An array of projects.
	 */
	public ICoverageProject[] getCoverageProjects() throws CoreException;
	
	/**
	 * Looks up a resource by its path relative to the session area and its resource type. Unlike
	 * getCoverageProject, this declares no CoreException.
	 */
	public ICoverageResource getCoverageResource( IPath relativeSessionPath, int type );
	
	/**
	 * Returns the time in UTC when the session was started. If this value is negative,
	 * then the time is unknown.
	 * 
	 * @return The time in UTC when the session started or a negative value for unknown.
	 */
	public long getStartTime();
	
	/**
	 * Returns the duration of the session. The session is in progress if the
	 * end time is zero. A negative end time means the the value is unknown.
	 *
	 * @return The duration of the session or a negative value if unknown.
	 */
	public long getDuration();
	
	/**
	 * Returns the comment assocated with the session.
	 * 
	 * @return The comment associated with the session.
	 */
	public String getComment();
	
	/**
	 * Sets the comment assocated with the session. The comment can be <code>null</code>.
	 * 
	 * @param comment The comment to set.
	 */
	public void setComment( String comment ) throws CoreException;
	
	/**
	 * Whether the session is active. This is separate from getDuration, where an end time of zero
	 * means the session is still in progress.
	 */
	public boolean isActive();
	
	/**
	 * Gives the collection session linked to this coverage session.
	 */
	public ICoverageCollectionSession getCollectionSession();
	
	/**
	 * Renames the session with the given name. If the name is already being used
	 * in the session factory and error occurs. Also, the new name given should be
	 * valid name for a resource created by the session factory and not be null or an
	 * empty string, otherwise an error occurs.
	 * 
	 * @param newName A reference to the new session name. This cannot be <code>null</code>.
	 * @throws CoreException Thrown if the name is already being used or is invalid.
	 */
	public void rename( String newName, IProgressMonitor monitor ) throws CoreException;
	
	/**
	 * Deletes the session.
	 * 
	 * @throws CoreException If the session could not be deleted.
	 */
	public void delete( IProgressMonitor monitor ) throws CoreException;
}
