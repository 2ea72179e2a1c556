/*
 * Creates qconn connections and keeps each one alive with its own background thread. connect
 * starts one ConnectionThread per connection, shared through fConnectionMap, and can wait for that
 * thread to leave the not-connected state. The thread opens a socket and copies services, versions
 * and target properties into the connection. It then polls every two seconds and reopens the
 * socket after any failure. The thread passes status to callers through connectionStatus:
 * notifyAll wakes waiters in connect, and notifyTargetChange informs listeners. disconnect removes
 * the thread and shuts it down, after which the thread reports not connected.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionDelegate;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.QConnServiceVersion;
import com.alrarix.tools.utils.target.QConnSocket;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnTargetConnectionDelegate implements ITargetConnectionDelegate {

	/**
	 * The broker version is queried explicitly, on top of the services the target lists.
	 */
	private static final String BROKER_SERVICE = "broker"; //$NON-NLS-1$
	/** maps target connections to associated connection threads */
	Map fConnectionMap = Collections.synchronizedMap(new HashMap()); //<ITargetConnection, ConnectionThread>
	
	public class ConnectionThread extends Thread {
		/**
		 * Socket read timeout in milliseconds.
		 */
		private static final int TIMEOUT = 5000;
		private final QconnTargetConnection fConnection;
		private IStatus connectionStatus = ITargetConnection.NOT_CONNECTED;
		private boolean shutDown = false;

		public ConnectionThread(QconnTargetConnection connection) {
			fConnection = connection;
			setName(connection.getName());
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		public void run() {
			QConnSocket qconn = null;

			// On each pass, a missing socket is opened and the target info is collected; an
			// existing socket only gets a getInfo call as a liveness check. Any exception closes
			// the socket, and the next pass reconnects.
			while(!isInterrupted() && !shutDown) {
				try {
					if (qconn == null) {
						setConnectionState(ITargetConnection.CONNECT_INPROGRESS, false);
						qconn = new QConnSocket(createQconnDescriptor(fConnection));
						qconn.setSoTimeout(TIMEOUT); 
						String[] services = qconn.getServices();
						// Clearing before filling keeps services and attributes from an earlier
						// session from lingering.
						fConnection.clearInfo();
						for (int i = 0; i < services.length; i++) {
							QConnServiceVersion version = qconn.getServiceVersion(services[i]);
							fConnection.setServiceInfo(services[i], version);
						}
						QConnServiceVersion version = qconn.getServiceVersion(BROKER_SERVICE);
						fConnection.setServiceInfo(BROKER_SERVICE, version);				
						qconn.getInfo();
						Properties properties = qconn.getProperties();
						Enumeration iter = properties.keys();
						while(iter.hasMoreElements()) {
							String name = (String)iter.nextElement();
							fConnection.addName(name);
							String value = properties.getProperty(name);
							fConnection.setAttribute(name, value);
						}
					}  else {
						qconn.getInfo();
					}
					setConnectionState(Status.OK_STATUS, true);
				} catch (Exception e) {
					// The status message is e.toString(), so a repeat of the same error leaves the
					// status unchanged and sends no new notification.
					Status status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1, e.toString(), null); //$NON-NLS-1$
					setConnectionState(status, true);
					try {
						if (qconn != null) {
							qconn.close();
						}
					} catch (IOException ioe) {
						
					}
					qconn = null;
				}
				try {
					if (!shutDown) {
						// Waits two seconds between passes; the interrupt from shutDown ends the
						// sleep and breaks the loop.
						Thread.sleep(2000);
					}
				} catch (InterruptedException e) {
					break;
				}
			}
			if (qconn != null) {
				try {
					qconn.close();
				} catch (IOException e) {

				}
				qconn = null;
			}
			// Publishes NOT_CONNECTED when the thread exits, whatever the reason.
			setConnectionState(ITargetConnection.NOT_CONNECTED, true);
		}

		private void setConnectionState(IStatus status, boolean shouldNotify) {
			// The state changes only when the message differs; for example, a second OK after OK
			// does nothing. Status objects are compared by message, not by identity.
			if (!connectionStatus.getMessage().equals(status.getMessage())) {
				synchronized(this) {
					connectionStatus = status;
					// Wakes callers of connect, which wait on this thread object.
					notifyAll();
				}
				if (shouldNotify) {
					fConnection.notifyTargetChange();
				}
			}
		}
		
		public IStatus getConnectionStatus() {
			return connectionStatus;
		}
		
		/**
		 * Sets the flag and also interrupts, so the loop ends whether the thread is sleeping or
		 * about to test its condition.
		 */
		public void shutDown() {
			shutDown = true;
			interrupt();
		}

		/**
		 * @return true if the thread has been shut down by us.
		 */
		public boolean isShutDown() {
			return shutDown;
		}
	}

	public QconnTargetConnectionDelegate() {
		super();
	}

	public ITargetConnection createConnection(ITargetConfiguration config, IProgressMonitor monitor) throws CoreException {
		return new QconnTargetConnection(config);
	}

	/**
	 * HOSTNAME is required, and PORT defaults to 8000. When TARGET is set, the descriptor uses
	 * that name with true; otherwise it uses the configuration's name with false.
	 */
	protected IQConnDescriptor createQconnDescriptor(ITargetConnection connection) throws CoreException{
		ITargetConfiguration config = connection.getTargetConfiguration();
		String host = config.getAttribute(IQconnTargetConfigurationConstants.HOSTNAME, null);
		if (host == null) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1, "Host not specified", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		int port = config.getAttribute(IQconnTargetConfigurationConstants.PORT, 8000);
		String target = config.getAttribute(IQconnTargetConfigurationConstants.TARGET, null);

		if (target == null) {
			return new QConnDescriptor(config.getName(), host, port, false);
		}
		return new QConnDescriptor(target, host, port, true);
	}

  /**
   * create an object that can be used for direct communication
   * with the target
   * @return the qconn descriptor of the connection
   * @throws CoreException
   */
  public Object createConnectionObject(ITargetConnection connection) throws CoreException {
	return createQconnDescriptor(connection);
  }	
	
	/**
	 * With millis 0 the method returns at once, based on the current status. A negative millis
	 * throws IllegalArgumentException. It returns true only when the status is OK_STATUS, and it
	 * throws CoreException if the thread was shut down.
	 */
	public boolean connect(ITargetConnection connection, IProgressMonitor monitor, int millis) throws CoreException {
		ConnectionThread cThread;
		if (millis < 0) {
			throw new IllegalArgumentException("timeout must be > 0"); //$NON-NLS-1$
		}
		// The check and the insert share one lock, so two concurrent connects on the same
		// connection share a single thread.
		synchronized(fConnectionMap) {
			if (!fConnectionMap.containsKey(connection)) {
				
				cThread = new ConnectionThread((QconnTargetConnection)connection);
				fConnectionMap.put(connection, cThread);
				cThread.start();

			} else {
				cThread = (ConnectionThread)fConnectionMap.get(connection);
			}
		}
		if (millis > 0) {
			synchronized (cThread) {
				IStatus connectionStatus = cThread.getConnectionStatus();
				// Polls in 100 ms steps until the thread leaves NOT_CONNECTED or is shut down. The
				// wait releases the monitor, so setConnectionState can take it.
				while(connectionStatus.equals(ITargetConnection.NOT_CONNECTED) && !cThread.isShutDown()) {
					try {
						cThread.wait(100);
					} catch (InterruptedException e) { }
					connectionStatus = cThread.getConnectionStatus();
				}
				// Then waits up to millis for a further change, and notifyAll ends the wait early.
				// For example, with millis 3000 and a socket ready after 500 ms, the wait lasts
				// about 500 ms.
				if (connectionStatus.equals(ITargetConnection.CONNECT_INPROGRESS)) {
					try {
						cThread.wait(millis);
					} catch (InterruptedException e) {
					}
				}
			}
		}
		if (cThread.isShutDown()) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1, "Unable to connect", null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Compares by identity with OK_STATUS, which is the instance run passes on success.
		if (cThread.getConnectionStatus() == Status.OK_STATUS) {
			return true;
		}
		return false;
	}

	public void disconnect(ITargetConnection connection, IProgressMonitor monitor) throws CoreException {
		// The entry is removed before shutdown, so a later connect starts a fresh thread.
		ConnectionThread cThread = (ConnectionThread)fConnectionMap.remove(connection);
		if (cThread != null) {
			cThread.shutDown();
		}
	}

	public IStatus getConnectionStatus(ITargetConnection connection) {
		ConnectionThread cThread = (ConnectionThread)fConnectionMap.get(connection);
		if (cThread != null) {
			return cThread.getConnectionStatus();
		}
		// A connection with no thread reports NOT_CONNECTED.
		return ITargetConnection.NOT_CONNECTED;
	}

}
