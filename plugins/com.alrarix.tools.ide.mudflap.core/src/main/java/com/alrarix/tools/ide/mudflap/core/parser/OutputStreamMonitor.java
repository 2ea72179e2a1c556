package com.alrarix.tools.ide.mudflap.core.parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.core.IStreamListener;
import org.eclipse.debug.core.model.IStreamMonitor;

/**
 * Reads a stream on its own thread and passes what it reads to its listeners, as the debug
 * platform's stream monitor does, and further can be suspended, and can keep waiting at the end
 * of the stream for a file that is still growing (unless told to read until end of file).
 */
public class OutputStreamMonitor implements IStreamMonitor {
	private final InputStream fStream;
	private final Charset fCharset;
	private final ListenerList<IStreamListener> fListeners = new ListenerList<>();
	private final StringBuffer fContents = new StringBuffer();
	private volatile boolean fBuffered = true;
	private volatile boolean fSuspended = false;
	private volatile boolean fReadUntilEof = true;
	private volatile boolean fKilled = false;
	private Thread fThread;

	public OutputStreamMonitor(InputStream stream, String encoding) {
		fStream = stream;
		fCharset = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
	}

	public void addListener(IStreamListener listener) {
		fListeners.add(listener);
	}

	public void removeListener(IStreamListener listener) {
		fListeners.remove(listener);
	}

	public synchronized String getContents() {
		return fContents.toString();
	}

	public void setBuffered(boolean buffered) {
		fBuffered = buffered;
	}

	public void setSuspended(boolean suspended) {
		fSuspended = suspended;
	}

	public boolean isSuspended() {
		return fSuspended;
	}

	public void setReadUntilEof(boolean readUntilEof) {
		fReadUntilEof = readUntilEof;
	}

	public Thread getThread() {
		return fThread;
	}

	public void startMonitoring() {
		if (fThread == null) {
			fThread = new Thread(this::read, "Mudflap Output Stream Monitor"); //$NON-NLS-1$
			fThread.setDaemon(true);
			fThread.start();
		}
	}

	/** Waits for the reader to reach the end of the stream, then stops it. */
	public void close() {
		Thread thread = fThread;
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			fThread = null;
		}
	}

	public void kill() {
		fKilled = true;
		Thread thread = fThread;
		if (thread != null) {
			thread.interrupt();
		}
		fThread = null;
	}

	private void read() {
		byte[] bytes = new byte[8192];
		try {
			while (!fKilled) {
				if (fSuspended) {
					Thread.sleep(100);
					continue;
				}
				int n = fStream.available() > 0 || fReadUntilEof ? fStream.read(bytes) : 0;
				if (n > 0) {
					String text = new String(bytes, 0, n, fCharset);
					if (fBuffered) {
						synchronized (this) {
							fContents.append(text);
						}
					}
					for (IStreamListener listener : fListeners) {
						listener.streamAppended(text, this);
					}
				} else if (n < 0 || fReadUntilEof) {
					if (n < 0 || fStream.available() <= 0) {
						break;
					}
				} else {
					Thread.sleep(200);
				}
			}
		} catch (IOException | InterruptedException e) {
			// stream closed or monitor killed
		}
	}
}
