/*
 * Connection delegate for log-file targets. createConnection wraps the configuration in a
 * SysinfoLogConnection, and that step is where the file is read. Connecting and disconnecting do
 * nothing and the status is always OK, because no live link is ever opened.
 */
package com.alrarix.tools.ide.sysinfo.log.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionDelegate;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SysinfoLogConnectionDelegate implements ITargetConnectionDelegate {

	public SysinfoLogConnectionDelegate() {

	}

	public ITargetConnection createConnection(ITargetConfiguration config, IProgressMonitor monitor) throws CoreException {
		// The cast requires a SysinfoLogConfiguration; any other configuration type throws
		// ClassCastException.
		return new SysinfoLogConnection((SysinfoLogConfiguration)config);
	}

	public Object createConnectionObject(ITargetConnection connection)
			throws CoreException {
		return null;
	}

	public void connect(ITargetConnection connection, IProgressMonitor monitor,
			int timeout, boolean resetFlags) throws CoreException {
		// Do nothing
	}


	public void disconnect(ITargetConnection connection,
			IProgressMonitor monitor) throws CoreException {
		// Do nothing
	}

	public IStatus getConnectionStatus(ITargetConnection connection) {
		return Status.OK_STATUS;
	}

}
