/*
 * Wraps a configuration as a connection that is always connected and reports an OK status without
 * doing any work. Connecting, disconnecting, disposing, setting attributes and registering
 * listeners have no effect, so no listener is ever notified. Its name comes from the wrapped
 * configuration.
 */
package com.alrarix.tools.ide.debug.core.internal;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionListener;
import com.alrarix.tools.ide.target.core.model.ITargetModel;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Dummy local target connection.
 */
final class LocalTargetConnection implements ITargetConnection {

	/**
	 * Kept as given. getName dereferences it, so a null config fails there.
	 */
	private final ITargetConfiguration config;

	public LocalTargetConnection(ITargetConfiguration config) {
		this.config = config;
	}

	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		return null;
	}

	public ITargetConfiguration getTargetConfiguration() {
		return config;
	}

	/**
	 * Both connect overloads return at once, since isConnected already reports true.
	 */
	public void connect(IProgressMonitor monitor, boolean forceNewConnection)
			throws CoreException {
	}

	public void connect(IProgressMonitor monitor, int connectTimeoutMillis)
			throws CoreException {
	}

	public void disconnect(IProgressMonitor monitor) throws CoreException {
	}

	public String getName() {
		return config.getName();
	}

	public boolean isConnected() {
		return true;
	}

	public boolean isSearching() {
		return false;
	}

	public IStatus getConnectionStatus() {
		return Status.OK_STATUS;
	}

	/**
	 * No target model is available, and callers receive null.
	 */
	public ITargetModel getTargetModel() {
		return null;
	}

	public void dispose() {
	}

	/**
	 * Attributes are not stored: setAttribute discards every value, and this returns null for
	 * every name.
	 */
	public String getAttribute(String attributeName) {
		return null;
	}

	public void setAttribute(String name, String value) {
	}

	public void addTargetConnectionListener(
			ITargetConnectionListener listener) {
	}

	public void removeTargetConnectionListener(
			ITargetConnectionListener listener) {
	}

	

}
