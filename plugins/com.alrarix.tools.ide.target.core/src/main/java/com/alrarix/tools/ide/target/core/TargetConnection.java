/*
 * Wraps a target configuration as a connection whose connect, disconnect and status checks go to
 * the delegate of the configuration's type. An auto-connect flag, set by connect and cleared by
 * disconnect, decides isSearching together with the delegate's status, and lets zero-timeout
 * connects return early. Connection listeners are told after each connect or disconnect that the
 * delegate completes without throwing. The target model and the string attributes are created
 * lazily and kept for the life of the connection.
 */
package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.internal.core.TargetRegistry;
import com.alrarix.tools.ide.target.internal.core.model.TargetModel;

import java.util.HashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class TargetConnection extends PlatformObject implements 
		ITargetConnection {
	private final ITargetConfiguration targetConfiguration;
	private final String name;
	private TargetModel fTargetModel;
	/**
	 * Turned on by connect and off by disconnect; isSearching and the early returns in both
	 * methods read it.
	 */
	private boolean autoConnectEnabled = false;
	/**
	 * Set at the end of dispose; after that notifyTargetChange fires nothing.
	 */
	private boolean fDisposed = false;
	private HashMap fAttributes;

	public TargetConnection(ITargetConfiguration config) {
		targetConfiguration = config;
		// Always null here, so getName falls through to the configuration's name.
		name = null;
	}

	public String getName() {
		return name==null?getTargetConfiguration().getName() : name;
	}

	public ITargetConfiguration getTargetConfiguration() {
		return targetConfiguration;
	}

	public void connect(IProgressMonitor monitor, boolean isBlocking)
			throws CoreException {
		connect(monitor, 10000);
	}

	public void connect(IProgressMonitor monitor, int timeout) throws CoreException {
		// Once auto-connect is on, a zero-timeout call returns without reaching the delegate.
		if(autoConnectEnabled && timeout == 0) {
			return;
		}
		// Set before the delegate is called, so the flag stays on even if the delegate throws, and
		// any later zero-timeout call then returns at once.
		autoConnectEnabled = true;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			monitor.beginTask("Connecting to " + getName(), 1);
			
			ITargetConnectionDelegate delegate = getTargetConfiguration().getType().getDelegate();
			delegate.connect(this, monitor, timeout, false);
			// Reached only when the delegate returns normally; a thrown CoreException skips
			// notification, but monitor.done still runs.
			notifyListeners();
		} finally {
			monitor.done();
		}		
	}

	public void disconnect(IProgressMonitor monitor) throws CoreException {
		// With auto-connect off and the delegate reporting no connection there is nothing to undo,
		// so the delegate is not called.
		if(!autoConnectEnabled && !isConnected()) {
			return;
		}
		// Cleared before the delegate call, so isSearching reads false even if disconnecting
		// fails.
		autoConnectEnabled = false;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		try {
			monitor.beginTask("Disconnecting " + getName(), 1);	
			getTargetConfiguration().getType().getDelegate().disconnect(this, new SubProgressMonitor(monitor, 1));
			notifyListeners();
		}
		finally {
			monitor.done();
		}
	
	}

	public void notifyTargetChange() {
		if(!fDisposed) {
			((TargetRegistry)getTargetRegistry()).fireUpdate(this, 2);
		}		
	}

	public ITargetRegistry getTargetRegistry() {
		return TargetCorePlugin.getDefault().getTargetRegistry();
	}

	public void dispose() {
		if(isConnected()) {
			try {
				/* when disposing these need to be turned off -
				 * not considered non-auto reconnect */
				disconnect(null);
			} catch (CoreException e) {
				TargetCorePlugin.log(e);
			}
		}
		if(fTargetModel!=null) {
			fTargetModel.dispose();
		}
		// Set last, so notifyTargetChange still fires while the disconnect and model disposal
		// above run.
		fDisposed = true;
	}

	public boolean isConnected() {
		try {
			// Any status not equal to Status.OK_STATUS, or a failure to get the delegate, counts
			// as not connected.
			return getTargetConfiguration().getType().getDelegate().getConnectionStatus(this).equals(Status.OK_STATUS);
		} catch (CoreException e) {
			TargetCorePlugin.log(e);
			return false;
		}	
	}

	/**
	 * Auto-connect stays on until disconnect, so a target not yet reached is still being sought.
	 */
	public boolean isSearching() {
		return autoConnectEnabled && !isConnected();
	}

	public IStatus getConnectionStatus() {
		try {
			return getTargetConfiguration().getType().getDelegate().getConnectionStatus(this);
		} catch (CoreException e) {
			TargetCorePlugin.log(e);
			// The exception's own status is returned, so the caller can show why the delegate
			// could not be reached.
			return e.getStatus();
		}
	}

	public ITargetModel getTargetModel() {
		// Built on the first request and reused after that; dispose releases it.
		if(fTargetModel == null) {
			fTargetModel = new TargetModel(this);
		}
		return fTargetModel;
	}

	public void setAttribute(String name, String value) {
		if(fAttributes == null) {
			// Created on the first set, so getAttribute returns null for every name until then.
			fAttributes = new HashMap(5);	
		}
		// A null value removes the name instead of storing null.
		if(value == null) {
			fAttributes.remove(name);
		}
		else
		{
			fAttributes.put(name, value);
		}
	}

	public String getAttribute(String name) {
		if(fAttributes == null) {
			return null;
		}
		return (String)fAttributes.get(name);
	}
	
	private ListenerList listenerList = new ListenerList();

	public void addTargetConnectionListener(ITargetConnectionListener listener) {
		listenerList.add(listener);		
	}

	public void removeTargetConnectionListener(ITargetConnectionListener listener) {
		listenerList.remove(listener);
	}

	protected void notifyListeners() {
		// The listener list hands out a snapshot array, so listeners may add or remove themselves
		// while being notified.
		Object[] listeners = listenerList.getListeners();
		for(int i = 0 ; i < listeners.length; i++) {
			((ITargetConnectionListener)listeners[i]).connectionChanged(this);
		}
	}
}
