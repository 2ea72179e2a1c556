package com.alrarix.tools.ide.target.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Create a ITargetConnection
 *
 */
public interface ITargetConnectionDelegate {
	/**
	 * Create a target from a ITargetConfiguration
	 */
	public ITargetConnection createConnection(ITargetConfiguration configuration, IProgressMonitor monitor) throws CoreException; 
	
	/**
	 * This is called at creation time by the <code>ITargetConnection</code>
	 * @see ITargetConnection#getAdapter(Class)
	 * @param targetConnection
	 * @return
	 */
	public Object createConnectionObject(ITargetConnection targetConnection) throws CoreException;
	
	/**
	 * TargetConnection always passes a non-null monitor. Timeout 0 comes from a non-blocking
	 * start, and 10000 comes from the boolean connect; resetFlags is always false from it.
	 */
	public void connect(ITargetConnection targetConnection, IProgressMonitor progressMonitor, int timeout, boolean resetFlags) throws CoreException;
	
	/**
	 * TargetConnection passes a one-unit SubProgressMonitor of the caller's monitor, never null.
	 */
	public void disconnect(ITargetConnection targetConnection, IProgressMonitor monitor) throws CoreException;

	/**
	 * This is the returned status of the connection. If all is good then <code>new Status(Status.OK,...)</code>
	 * should be returned
	 * @param targetConnection
	 * @return
	 */
	public IStatus getConnectionStatus(ITargetConnection targetConnection);

}
