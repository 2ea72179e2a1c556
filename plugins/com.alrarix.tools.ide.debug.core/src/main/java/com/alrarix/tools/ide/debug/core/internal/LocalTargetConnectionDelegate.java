/*
 * Creates LocalTargetConnection objects for the target framework. The connection keeps no state of
 * its own, so the delegate's other operations do nothing or return null.
 */
package com.alrarix.tools.ide.debug.core.internal;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Local target connection delegate.
 */
public class LocalTargetConnectionDelegate implements ITargetConnectionDelegate {

	public ITargetConnection createConnection(ITargetConfiguration config, IProgressMonitor monitor) throws CoreException {
		// Marks the monitor done at once, since creating the connection takes no work. A null
		// monitor is accepted.
		if (monitor != null) monitor.done(); 
		return new LocalTargetConnection(config);
	}

	public Object createConnectionObject(ITargetConnection connection)
			throws CoreException {
		// Local connections have no underlying connection object.
		return null;
	}

	public IStatus getConnectionStatus(ITargetConnection connection) {
	  // Returns null here, while the connection's own getConnectionStatus reports OK.
	  return null;
	}

	/**
	 * Connecting and disconnecting through the delegate have no effect.
	 */
	public void connect(ITargetConnection connection, IProgressMonitor monitor,
			int connectTimeoutMillis, boolean resetFlags) throws CoreException {
	}

	public void disconnect(ITargetConnection connection, IProgressMonitor monitor)
			throws CoreException {
	}
}
