package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The factory for storing and creating coverage sessions.
 *
 */
public interface ICoverageFactory {
	/**
	 * Returns an array of sessions from this factory.
	 * 
	 * @return An array of sessions from this factory.
	 * @throws CoreException If an error occurs loading the sessions.
	 */
	public ICoverageSession[] getSessions() throws CoreException;
	
	/**
	 * Adds a listener to the factory that will be notified when sessions
	 * are added or removed from the factory.
	 * 
	 * @param listener A change listener.
	 */
	public void addCoverageFactoryListener( ICoverageFactoryListener listener );
	
	/**
	 * Removes a listener from the factory.
	 * 
	 * @param listener A change listener.
	 */
	public void removeCoverageFactoryListener( ICoverageFactoryListener listener );
	
	/**
	 * Create and return an information object for the given resource
	 * with the given type.
	 * 
	 * @param type The type of resource.
	 * @param resource The resource.
	 * @return A coverage information object for the resource.
	 */
	public ICoverageResourceInfo createResourceInfo( int type, ICoverageResource resource ) throws CoreException;
	
	/**
	 * Returns a session with the given name built from the given sessions. Progress goes to the
	 * monitor, and failure is a CoreException.
	 */
	public ICoverageSession combineSessions( String name,  ICoverageSession[] sessions,  IProgressMonitor monitor ) throws CoreException;
	
	/**
	 * get the session with matching session ID
	 * 
	 * @param sessionID session ID (absolute path of the coverage area in the eclipse project)
	 * 
	 * @return session if found. otherwise null
	 */
	public ICoverageSession getSession( String sessionID ) throws CoreException;
	
	/**
	 * return compiler ID such as QNX.qcc or QNX.q++ or QNX.qcc.ITW
	 */
	public String getCompilerID();
	
}
