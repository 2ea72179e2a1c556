package com.alrarix.tools.ide.console.internal.core.transports;

import com.alrarix.tools.ide.console.core.ITerminalTransport;
import com.alrarix.tools.ide.console.core.ITerminalTransportListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Base for transports over an input and output stream pair. Writes are queued and sent by a writer
 * thread; a reader thread passes each incoming chunk to every listener. Subclasses set the streams
 * before calling startThreads.
 */
public abstract class BaseTransport implements ITerminalTransport {

	private InputStream 					in;
	private OutputStream					out;
	
	private int 							fSpeed = 9600;
	private int								fParity = 0;
	private int 							fDataSize = 8;
	private int								fStopBits = 1;
	private int								fControl = 0;
	private String							name;
	private Vector							listeners = new Vector();
	private TransportReaderThread 			reader;
	private TransportWriterThread			writer;
	
	/**
	 * Appends merge into the last entry, so the writer usually sends everything queued since its
	 * last pass in one write.
	 */
	private Vector							fQueue = new Vector(5);
	
	/**
	 * The last write failure of the writer thread, guarded by fQueue; the next flush throws it.
	 */
	private IOException						fWriteError;
	
	/**
	 * Buffers the bytes of one or more write calls in call order.
	 */
	private class QueueEntry {
		ByteArrayOutputStream dataStream;
		public QueueEntry(byte[] data, int offset, int len) {
			dataStream = new ByteArrayOutputStream(len);
			dataStream.write(data, offset, len);
		}
		
		public void appendData(byte[] data, int offset, int len) {
			dataStream.write(data, offset, len);
		}
		
		public void writeToStream(OutputStream out) throws IOException {
			dataStream.writeTo(out);
		}
	}
	
	private static class TransportReaderThread extends Thread {
		final BaseTransport owner;
		
		TransportReaderThread(BaseTransport owner) {
			this.owner = owner;
		}
		
		@Override
		public void run() {
			// This buffer is reused for every read, so a listener must copy any bytes it keeps
			// before returning.
			byte buffer[] = new byte[2048];
			while (!isInterrupted()) {
				try {
					int count = owner.read(buffer);
					// A count of zero or less, from end of stream or a missing input stream, ends
					// the reader.
					if (count <= 0) return;
					// Listeners run under the listeners lock, so adding or removing a listener
					// waits until delivery ends.
					synchronized (owner.listeners) {
						ListIterator itr = owner.listeners.listIterator();
						while (itr.hasNext()) {
							ITerminalTransportListener l = (ITerminalTransportListener) itr.next();
							l.handleIncomingData(buffer, count);
						}		
					}
				} catch (IOException e) {
					return;
				}
			}
		}
	}

	private static class TransportWriterThread extends Thread {
		final BaseTransport owner;
		
		TransportWriterThread(BaseTransport owner) {
			this.owner = owner;
		}
		
		@Override
		public void run() {
			while (!isInterrupted()) {
				QueueEntry entry;
				synchronized (owner.fQueue) {
					try {
						// An empty Vector throws on remove(0), which serves as the empty test. The
						// notify wakes a flush waiting for the queue to drain; the one-second wait
						// bounds the delay before interruption is checked again.
						entry = (QueueEntry) owner.fQueue.remove(0);
					}
					catch (ArrayIndexOutOfBoundsException e) {
						owner.fQueue.notify();
						try {
							owner.fQueue.wait(1000);
						} catch (InterruptedException e1) {
							return;
						}
						continue;
					}
				}
				// The stream write happens outside the lock so callers can keep appending. A
				// failed entry is dropped, as part of it may have been sent; the failure is kept
				// for the next flush.
				try {
					entry.writeToStream(owner.out);
				} catch (IOException e) {
					synchronized (owner.fQueue) {
						owner.fWriteError = e;
					}
				}
			}
		}
	}

	public BaseTransport() {
		super();
	}

	/**
	 * Any running threads are interrupted and replaced without waiting for them to end.
	 */
	protected void startThreads() {
		if (reader != null) {
			reader.interrupt();
		}
		reader = new TransportReaderThread(this);
		reader.setDaemon(true);
		reader.setName("Transport Reader");
		reader.start();

		if (writer != null) {
			writer.interrupt();
		}
		writer = new TransportWriterThread(this);
		writer.setDaemon(true);
		writer.setName("Transport Writer");
		writer.start();

	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#addListener(com.alrarix.tools.ide.console.core.ITerminalTransportListener)
	 */
	public boolean addListener(ITerminalTransportListener listener) {
		synchronized (listeners) {
			// A listener already present is not added again; the call still returns true.
			if (!listeners.contains(listener)) {
				return listeners.add(listener);
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#removeListener(com.alrarix.tools.ide.console.core.ITerminalTransportListener)
	 */
	public boolean removeListener(ITerminalTransportListener listener) {
		synchronized (listeners) {
			if (listeners != null) {
				return listeners.remove(listener);
			}
		}
		return false;
	}

	protected void setInputStream(InputStream input) {
		in = input;
	}

	protected void setOutputStream(OutputStream output) {
		out = output;
	}
	
	protected void setName(String s) {
		name = s;
	}
	
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#dispose()
	 */
	public void dispose() {
		// Threads are only interrupted here, not joined, before the streams are closed.
		if (reader != null) {
			reader.interrupt();
			reader = null;
		}
		if (writer != null) {
			writer.interrupt();
			writer = null;
		}
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
			in = null;
		}
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
			}
			out = null;
		}
	}
	
	protected int read() throws IOException {
		if (in == null) return -1;
		return in.read();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#available()
	 */
	public int available() throws IOException {
		if (in == null) return -1;
		return in.available();
	}
	
	protected int read(byte[] b) throws IOException {
		if (in == null) return -1;
		return in.read(b);
	}

	private void appendToQueue(byte[] data, int offset, int len) {
		synchronized (fQueue) {
			int i = fQueue.size();
			if (i > 0) {
				QueueEntry entry = (QueueEntry) fQueue.get(i-1);
				entry.appendData(data, offset, len);
			} else {
				fQueue.add(new QueueEntry(data, offset, len));
				// Only a new entry needs a wake-up; an existing entry has not yet been taken by
				// the writer.
				fQueue.notify();
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#write(int)
	 */
	public void write(int b) throws IOException {
		appendToQueue(new byte[] { (byte) b}, 0, 1);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#write(byte[])
	 */
	public void write(byte[] b) throws IOException {
		appendToQueue(b, 0, b.length);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#write(byte[], int, int)
	 */
	public void write(byte[] b, int offset, int count) throws IOException {
		appendToQueue(b, offset, count);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#flush()
	 */
	public void flush() throws IOException {
		synchronized (fQueue) {
			// Waits until the writer has taken every entry, which can be before its bytes reach
			// the stream, then throws the writer's last write failure. Interrupts are ignored and
			// the wait goes on.
			while (fQueue.size() > 0) {
				try {
					fQueue.wait(1000);
				} catch (InterruptedException e) {
				}
			}
			IOException error = fWriteError;
			fWriteError = null;
			if (error != null)
				throw error;
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#reopen()
	 */
	public void reopen() {
		if (reader != null) {
			reader.interrupt();
			try {
				// Unlike startThreads, this waits for each old thread to end. An interrupt does not
				// end a stream read, so a reader blocked in read is waited for at most a second; it
				// ends once that read returns.
				reader.join(1000);
			} catch (InterruptedException e1) {
			}
			reader = null;
		}

		if (writer != null) {
			writer.interrupt();
			try {
				writer.join();
			} catch (InterruptedException e1) {
			}
			writer = null;
		}
	
		startThreads();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#getDataSize()
	 */
	public int getDataSize() {
		return fDataSize;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#getFlowControl()
	 */
	public int getFlowControl() {
		return fControl;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#getParity()
	 */
	public int getParity() {
		return fParity;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#getSpeed()
	 */
	public int getSpeed() {
		return fSpeed;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#setDataSize(int)
	 */
	public void setDataSize(int size) {
		fDataSize = size;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#setFlowControl(int)
	 */
	public void setFlowControl(int control) {
		fControl = control;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#setParity(int)
	 */
	public void setParity(int parity) {
		fParity = parity;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#setSpeed(int)
	 */
	public void setSpeed(int speed) {
		fSpeed = speed;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#getStopBits()
	 */
	public int getStopBits() {
		return fStopBits;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransport#setStopBits(int)
	 */
	public void setStopBits(int bits) {
		fStopBits = bits;
	}
}
