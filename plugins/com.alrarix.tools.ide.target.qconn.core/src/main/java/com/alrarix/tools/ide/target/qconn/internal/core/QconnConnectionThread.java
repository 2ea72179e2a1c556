/*
 * Runs one background loop per target connection. The loop opens a qconn socket, records the
 * target's service versions and properties on the connection, and then polls the target every two
 * seconds. The status lives in connectionStatus, which other threads read through
 * getConnectionStatus. State changes made through setConnectionState happen under the thread's
 * monitor and call notifyAll, so other threads can wait on them. Subclasses hook in through
 * initializeConnectionRequirements before a connect, maintainConnectionRequirements after each
 * successful poll, and disposeConnectionRequirements on failure and at the end. The loop ends when
 * shutDown interrupts it or when initialization returns a cancel status.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.QConnServiceVersion;
import com.alrarix.tools.utils.target.QConnSocket;

import java.io.IOException;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnConnectionThread extends Thread {

	private final static String BROKER_SERVICE = "broker";
	
	private static final int TIMEOUT = 5000;
	/**
	 * Two consecutive failures, with a 500 ms pause between them, end a round as failed; the
	 * counter is reset after every round.
	 */
	private static final int SUCCESSIVE_ATTEMPTS_BEFORE_FAILURE = 2;
	private static final int ATTEMPT_TIMEOUT = 500;


	private final QconnTargetConnection fConnection;

	protected IStatus connectionStatus = ITargetConnection.NOT_CONNECTED;
	private IStatus lastError = null;

	private boolean shutDown = false;

	private int attempts = 0;

	private boolean wasConnected;
	
	public QconnConnectionThread(QconnTargetConnection target) {
		fConnection = target;
		setName("Target " + target.getName());
	}

	@Override
	public void run() {
		QConnSocket qconn = null;
		while (!isInterrupted() && !shutDown) {
			// This is an identity check against OK_STATUS, and only a successful round leaves that
			// exact object, so after any failure initializeConnectionRequirements runs again
			// before reconnecting.
			boolean okToConnect = (connectionStatus == Status.OK_STATUS);
			if (!okToConnect) {
				setConnectionState(ITargetConnection.CONNECT_IN_PROGRESS, false);
				IStatus initialStatus = initializeConnectionRequirements();
				if (initialStatus.isOK()) {
					lastError = null;
				} else {
					connectionStatus = initialStatus;
					lastError = initialStatus;
					if (connectionStatus.matches(IStatus.CANCEL)) {
						shutDown = true;
					}
				}
				okToConnect = initialStatus.isOK();
			}

			if (okToConnect) {
				boolean success = false;
				do {
					QConnSocket opened = null;
					try {
						// A null socket means a first connect or a reconnect, which does the full
						// handshake; otherwise the round is a keep-alive poll through getInfo.
						if (qconn == null) {
							setConnectionState(ITargetConnection.CONNECT_IN_PROGRESS, false);
							qconn = opened = new QConnSocket(QconnTargetConnectionDelegate.createQconnDescriptor(fConnection));
							qconn.setSoTimeout(TIMEOUT);
							String[] services = qconn.getServices();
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
							while (iter.hasMoreElements()) {
								String name = (String) iter.nextElement();
								fConnection.addName(name);
								String value = properties.getProperty(name);
								fConnection.setAttribute(name, value);
							}
							// Clearing opened once the handshake is done stops the catch below
							// from closing the now-established socket if a later step throws.
							opened = null;

						} else {
							qconn.getInfo();
						}
						setConnectionState(Status.OK_STATUS, true);
						maintainConnectionRequirements();
						wasConnected = true;
						success = true;
					} catch (Exception e) {
						attempts++;
						if (attempts >= SUCCESSIVE_ATTEMPTS_BEFORE_FAILURE) {
							qconn = connectionFailed(qconn, e);
						} else {
							// Only a socket opened in this attempt is closed and dropped, so the
							// retry redoes the handshake; a failed poll on an existing socket is
							// retried on that same socket.
							if (opened != null) {
								try {
									opened.close();
								} catch (IOException e1) {
								}
								qconn = null;
							}
							try {
								Thread.sleep(ATTEMPT_TIMEOUT);
							} catch (InterruptedException e1) {
								// Catching the interrupt clears the thread's interrupt flag, so
								// the outer loop stops after this only if shutDown has also been
								// set.
								qconn = connectionFailed(qconn, e1);
								break;
							}
						}
					}
				} while (!success && attempts < SUCCESSIVE_ATTEMPTS_BEFORE_FAILURE);
			}

			attempts = 0;

			try {
				if (!shutDown) {
					// This pause sets the polling interval, and an interrupt during it, as sent by
					// shutDown, leaves the loop at once.
					Thread.sleep(2000L);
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
		disposeConnectionRequirements();
		setConnectionState(ITargetConnection.NOT_CONNECTED, true);
	}

	/**
	 * @return Returns true if this thread was connected to the remote system, at least once.
	 */
	public boolean wasConnected() {
		return wasConnected;
	}

	/**
	 * Reports a socket exception as a lost connection and any other exception as an error status
	 * carrying its text, then closes the socket. It returns null every time, so the caller's
	 * socket reference is reset and the next round reconnects.
	 */
	private QConnSocket connectionFailed(QConnSocket qconn, Exception e) {
		IStatus status = null;
		if (e instanceof SocketException) {
			status = ITargetConnection.CONNECTION_LOST;
		} else {
			status = new Status(4, "com.alrarix.tools.ide.target.qconn.core", -1, e.toString(), null);
		}
		setConnectionState(status, true);

		try {
			if (qconn != null) {
				disposeConnectionRequirements();
				qconn.close();
			}
		} catch (IOException e1) {
		}
		qconn = null;

		return qconn;
	}

	protected void disposeConnectionRequirements() {
		// Default implementation - Nothing
	}

	protected void maintainConnectionRequirements() {
		// Default implementation - Nothing
	}

	protected IStatus initializeConnectionRequirements() {
		// Default implementation - Always success
		return Status.OK_STATUS;
	}

	private void setConnectionState(IStatus state, boolean fireUpdate) {
		// Changes are detected by message text, not identity, so a new status whose message equals
		// the current one is neither stored nor announced.
		if (!connectionStatus.getMessage().equals(state.getMessage())) {
			synchronized (this) {
				connectionStatus = state;
				notifyAll();
			}
			if (fireUpdate) {
				fConnection.notifyTargetChange();
			}
		}
	}

	public IStatus getConnectionStatus() {
		return connectionStatus;
	}

	public IStatus getLastError() {
		return lastError;
	}

	public void shutDown() {
		shutDown = true;
		interrupt();
	}

	public boolean isShutDown() {
		return shutDown;
	}

	public void resetFlags() {
		// Do nothing
	}

}
