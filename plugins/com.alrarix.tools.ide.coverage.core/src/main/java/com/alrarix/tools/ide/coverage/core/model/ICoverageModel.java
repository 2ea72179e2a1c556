package com.alrarix.tools.ide.coverage.core.model;

import com.alrarix.tools.ide.coverage.core.ICoverageChangeListener;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * <p>This interface describes the model the internal representation of coverage
 * information.</p>
 * <p><b>Note:</b> implementors should maintain type integrity between the model
 * and the {@link ICoverageFactory}.</p>
 * 
 *
 */
public interface ICoverageModel extends ICoverageParent, ICoverageElement {
	
	/**
	 * Returns the sessions the that the model is responsible for.
	 * 
	 * @return Sessions belonging to this model.
	 * @throws CoreException If a session could not be retrieved.
	 */
	public ICoverageSession[] getCoverageSessions() throws CoreException;
	
	/**
	 * Returns the session with the given ID for the given project name.
	 * 
	 * @param id Session factory ID.
	 * @param projectName project name.
	 * @return Session with the given ID for the given project name.
	 * @throws CoreException If a session could not be retrieved or if no session
	 * with the given ID exist.
	 */
	public ICoverageSession getCoverageSession( String id ,String projectName) throws CoreException;
	
	/**
	 * Adds a listener to this model.
	 * 
	 * @param listener
	 */
	public void addCoverageChangeListener( ICoverageChangeListener listener );
	
	/**
	 * Removes a listener from this model.
	 * 
	 * @param listener
	 */
	public void removeCoverageChangeListener( ICoverageChangeListener listener );
	
	/**
	 * Returns a session with the given name built from the given sessions. Progress goes to the
	 * monitor.
	 */
	public ICoverageSession combine(  String name,  ICoverageSession[] sessions, IProgressMonitor monitor ) throws CoreException;	
}
