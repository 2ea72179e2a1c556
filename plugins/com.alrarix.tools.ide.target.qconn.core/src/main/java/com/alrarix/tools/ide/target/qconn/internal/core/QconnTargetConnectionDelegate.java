/*
 * Creates qconn connections and runs one QconnConnectionThread per connection, kept in a
 * synchronized map keyed by connection. connect starts or reuses that thread, then may block on
 * the thread's monitor until notified or timed out. disconnect removes the thread from the map and
 * shuts it down. getConnectionStatus reports NOT_CONNECTED when no thread exists.
 * createConnectionObject builds the QConnDescriptor from the configuration's host, port and target
 * attributes.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionDelegate;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnTargetConnectionDelegate implements ITargetConnectionDelegate {
	/**
	 * synchronizedMap guards single calls. connect also locks the map itself, so getting, creating
	 * and putting a thread happen as one step.
	 */
	Map<ITargetConnection, QconnConnectionThread> fConnectionMap = Collections.synchronizedMap((new HashMap<ITargetConnection, QconnConnectionThread>()));

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.ITargetConnectionDelegate#createConnection(com.alrarix.tools.ide.target.core.ITargetConfiguration)
	 */
	public ITargetConnection createConnection(ITargetConfiguration config, IProgressMonitor monitor) throws CoreException {
		return new QconnTargetConnection(config);
	}
	
	
	/**
	 * A host is required, and the port defaults to 8000. With TARGET set, the descriptor uses that
	 * name and true; otherwise (unset, or stored empty) it uses the configuration name and false.
	 */
	static IQConnDescriptor createQconnDescriptor(ITargetConnection connection) throws CoreException {
		ITargetConfiguration config = connection.getTargetConfiguration();
		String host = config.getAttribute(IQconnTargetConfigurationConstants.HOSTNAME, (String)null);
		if (host == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core",  -1, "Host not specified", null));
		}
		int port = config.getAttribute(IQconnTargetConfigurationConstants.PORT, 8000);
		String target = config.getAttribute(IQconnTargetConfigurationConstants.TARGET, (String)null);
		
		if (target == null || target.length() == 0) {
			return new QConnDescriptor(config.getName(), host, port,false);
		}
		return new QConnDescriptor(target, host, port,true);	
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetConnectionDelegate#createConnectionObject(com.alrarix.tools.ide.target.core.ITargetConnection)
	 */
	public Object createConnectionObject(ITargetConnection connection) throws CoreException {
		return QconnTargetConnectionDelegate.createQconnDescriptor(connection);
	}
	
	public void connect(ITargetConnection connection, IProgressMonitor monitor, int millis, boolean resetFlags) throws CoreException  {
		// Zero is accepted and means no waiting: the thread is started, and connect skips the wait
		// block.
		if (millis < 0)
			throw new IllegalArgumentException("timeout must be > 0");
		QconnConnectionThread cThread;
		monitor.beginTask("Connecting", 2);
		monitor.subTask("Opening Connection");
		synchronized (fConnectionMap) {
			cThread = fConnectionMap.get(connection);
			// A thread that has shut down is replaced so the connection starts afresh; a live
			// thread is reused.
			if (cThread == null || cThread.isShutDown()) {
				// The cast requires a connection created by createConnection.
				cThread = createConnectionThread((QconnTargetConnection)connection);
				fConnectionMap.put(connection, cThread);
				cThread.start();
			}
		}
		monitor.worked(1);
		monitor.subTask("Waiting for Response");
		if (millis > 0) {
			synchronized (cThread) {
				if( resetFlags ) {
					cThread.resetFlags();
				}
				// Waits up to millis while the status is NOT_CONNECTED, then up to millis again if
				// it is CONNECT_IN_PROGRESS, so the total can reach twice millis. Example: millis
				// 5000 may block for up to 10 seconds.
				if (cThread.getConnectionStatus().equals(ITargetConnection.NOT_CONNECTED) && !cThread.isShutDown()) {
					try {
						cThread.wait(millis);
					} catch (InterruptedException e) {
					}
				}
				
				if(cThread.getConnectionStatus().equals(ITargetConnection.CONNECT_IN_PROGRESS)) {
					try {
						cThread.wait(millis);
					} catch (InterruptedException e) {
					}
				}
				// If the status is still in progress after both waits, the thread's flags are
				// reset before connect returns.
				if(cThread.getConnectionStatus().equals(ITargetConnection.CONNECT_IN_PROGRESS)) {
					cThread.resetFlags();
				}
			}
		}
		monitor.done();

		// Checked outside the thread's lock, and checked even when millis is 0.
		if (cThread.isShutDown()) {
			IStatus lastError = cThread.getLastError();
			// Only a CANCEL status removes the entry here. For other errors the shut-down thread
			// stays in the map until the next connect replaces it.
			if (lastError.matches(IStatus.CANCEL)) { // force disconnect
				fConnectionMap.remove(connection);
			}
			// The thrown status is always ERROR, whatever the severity of lastError.
			throw new CoreException(new Status(IStatus.ERROR, lastError.getPlugin(), lastError.getMessage()));
		}
	}

	public void disconnect(ITargetConnection connection, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Disconnect", 1);
		QconnConnectionThread cThread = fConnectionMap.remove(connection);
		if (cThread != null) {
			cThread.shutDown();
		}
		monitor.done();
	}

	public IStatus getConnectionStatus(ITargetConnection connection) {
		QconnConnectionThread cThread =  fConnectionMap.get(connection);
		if (cThread != null) {
			return cThread.getConnectionStatus();
		}
		return ITargetConnection.NOT_CONNECTED;
	}

	/**
	 * Overridable hook that lets a subclass supply the thread that connect starts.
	 */
	protected QconnConnectionThread createConnectionThread(QconnTargetConnection connection) {
		return new QconnConnectionThread(connection);
	}
}
