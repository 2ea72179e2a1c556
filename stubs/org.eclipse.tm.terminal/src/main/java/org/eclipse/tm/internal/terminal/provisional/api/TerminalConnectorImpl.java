/*
 * Stand-in for the TM terminal (org.eclipse.tm.terminal): the common part of the connectors. A
 * reader thread passes what the remote side sends to the terminal, or to the client that took
 * the input with getInputStream. That stream's read gives -1 when nothing arrives within a short
 * receive timeout, as a serial port's does.
 */
package org.eclipse.tm.internal.terminal.provisional.api;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class TerminalConnectorImpl implements ITerminalConnector {
	private static final int RECEIVE_TIMEOUT_MS = 50;

	private ITerminalControl control;
	private InputStream remoteIn;
	private OutputStream remoteOut;
	private volatile boolean connected;
	private volatile boolean claimed;
	private final LinkedBlockingQueue<Integer> received = new LinkedBlockingQueue<Integer>();

	/** Opens the connection and hands its streams to setStreams. */
	protected abstract void open() throws IOException;

	/** Closes what open opened. */
	protected abstract void close();

	protected void setStreams(InputStream in, OutputStream out) {
		remoteIn = in;
		remoteOut = out;
	}

	public void connect(ITerminalControl terminal) {
		control = terminal;
		control.setState(TerminalState.CONNECTING);
		try {
			open();
		} catch (IOException e) {
			write(getTerminalOutputStream(), "\r\n" + e.getMessage() + "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			control.setState(TerminalState.CLOSED);
			return;
		}
		connected = true;
		Thread reader = new Thread("Terminal reader") { //$NON-NLS-1$
			public void run() {
				byte[] buffer = new byte[2048];
				try {
					for (int n; (n = remoteIn.read(buffer)) >= 0;) {
						if (claimed) {
							for (int i = 0; i < n; i++)
								received.add(buffer[i] & 0xff);
						} else {
							getTerminalOutputStream().write(buffer, 0, n);
						}
					}
				} catch (IOException e) {
				}
				disconnect();
			}
		};
		reader.setDaemon(true);
		reader.start();
		control.setState(TerminalState.CONNECTED);
	}

	public synchronized void disconnect() {
		if (connected) {
			connected = false;
			close();
			control.setState(TerminalState.CLOSED);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public InputStream getInputStream() {
		claimed = true;
		return new InputStream() {
			public int read() throws IOException {
				try {
					Integer b = received.poll(RECEIVE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
					return b == null ? -1 : b.intValue();
				} catch (InterruptedException e) {
					return -1;
				}
			}

			public int available() {
				return received.size();
			}
		};
	}

	public void releaseInputStream() {
		claimed = false;
		received.clear();
	}

	/** The connector's own stream: closing it by a client leaves the connection open. */
	public OutputStream getOutputStream() {
		return new FilterOutputStream(remoteOut) {
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			public void close() throws IOException {
				flush();
			}
		};
	}

	public OutputStream getTerminalOutputStream() {
		return control.getRemoteToTerminalOutputStream();
	}

	private static void write(OutputStream out, String text) {
		try {
			out.write(text.getBytes());
		} catch (IOException e) {
		}
	}
}
