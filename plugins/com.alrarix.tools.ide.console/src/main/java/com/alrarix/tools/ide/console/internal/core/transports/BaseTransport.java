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
 * The base class for all terminal io.  This class handles async queuing for write operations,
 * and async reader thread for read operations.
 */
public abstract class BaseTransport implements ITerminalTransport {

	private InputStream					in;
	private OutputStream				out;
	/**
	 * Serial applies these defaults in its constructor before the streams are opened.
	 */
	private int							fSpeed		= 9600;
	private int							fParity		= ITerminalTransport.PARITY_NONE;
	private int							fDataSize	= 8;
	private int							fStopBits	= 1;
	private int							fControl	= ITerminalTransport.FLOWCONTROL_NONE;
	private String						name;
	private Vector						listeners	= new Vector();
	private TransportReaderThread		reader;
	private TransportWriterThread		writer;
	/**
	 * appendToQueue extends the last entry rather than adding another. The writer therefore sends
	 * bytes in write order, in coalesced chunks.
	 */
	private Vector						fQueue		= new Vector(5);
	/**
	 * The last write failure of the writer thread, guarded by fQueue; the next flush throws it.
	 */
	private IOException					fWriteError;

	/**
	 * The bytes are copied, so callers may reuse their arrays once write returns.
	 */
	private class QueueEntry {
		ByteArrayOutputStream dataStream;

		public QueueEntry(byte[] data, int index, int size){
			dataStream = new ByteArrayOutputStream(size);
			dataStream.write(data, index, size);
		}

		public void appendData(byte[] data, int index, int size){
			dataStream.write(data, index, size);
		}

		public void writeToStream(OutputStream stream) throws IOException{
			dataStream.writeTo(stream);
		}
	}

	private class TransportWriterThread extends Thread{

		public TransportWriterThread(){ }

		public void run(){
			while (!isInterrupted()){
				QueueEntry entry;
				synchronized (fQueue){
					try {
						entry = (QueueEntry)fQueue.remove(0);
					} catch (ArrayIndexOutOfBoundsException aie){
						// no entries to remove
						fQueue.notify();
						try {
							// The one-second timeout bounds the wait. An interrupt here ends the
							// thread.
							fQueue.wait(1000);
						} catch (InterruptedException e) {
							// kill this thread
							return;
						}
						continue;
					}
				}
				try {
					// Writing outside the lock lets callers keep appending while the output
					// blocks.
					entry.writeToStream(out);
				} catch (IOException e) {
					synchronized (fQueue){
						// A failed entry is dropped, as part of it may have been sent; the failure
						// is kept for the next flush.
						fWriteError = e;
					}
				}
			}
		}
	}

	private class TransportReaderThread extends Thread{

		public TransportReaderThread(){ }

		public void run(){
			// This array is reused for every read, so listeners must copy what they keep.
			byte[] data = new byte[2048];
			while (!isInterrupted()){
				try {
					int count = read(data);
					if (count > 0){
						// Listeners run on this thread while holding the lock. addListener and
						// removeListener on other threads wait until dispatch ends.
						synchronized (listeners){
							ITerminalTransportListener current;
							for (ListIterator itr = listeners.listIterator(); itr.hasNext(); ){
								current = (ITerminalTransportListener)(itr.next());
								current.handleIncomingData(data, count);
							}
						}
					} else if (count <= 0) {
						return;
					}
				} catch (IOException ioe){
					return;
				}
			}
		}
	}

	/**
	 * Old threads are interrupted but not awaited here; reopen joins them first.
	 */
	protected void startThreads(){

		if (reader != null)
			reader.interrupt();
		reader = new TransportReaderThread();
		reader.setDaemon(true);
		reader.setName("Transport Reader");
		reader.start();

		if (writer != null)
			writer.interrupt();
		writer = new TransportWriterThread();
		writer.setDaemon(true);
		writer.setName("Transport Writer");
		writer.start();

	}

	public boolean addListener(ITerminalTransportListener listener){
		synchronized (listeners){
			// A duplicate is not added twice but still reports true.
			if (!listeners.contains(listener))
				return listeners.add(listener);
			return true;
		}
	}

	public boolean removeListener(ITerminalTransportListener listener){
		synchronized (listeners){
			if (listeners != null)
				return listeners.remove(listener);
			return false;
		}
	}

	protected void setInputStream(InputStream in){
		this.in = in;
	}

	protected void setOutputStream(OutputStream out){
		this.out = out;
	}

	protected void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	/**
	 * Subclasses call this before releasing their port or socket.
	 */
	public void dispose(){

		if (reader != null){
			reader.interrupt();
			reader = null;
		}

		if (writer != null){
			writer.interrupt();
			writer = null;
		}

		if (in != null){
			try {
				in.close();
			} catch (IOException e) { }
			in = null;
		}

		if (out != null){
			try {
				out.close();
			} catch (IOException e) { }
			out = null;
		}

	}

	protected int read() throws IOException {
		if (in == null)
			return -1;
		return in.read();
	}

	public int available() throws IOException {
		if (in == null)
			return -1;
		return in.available();
	}

	protected int read(byte[] b) throws IOException {
		if (in == null)
			return -1;
		return in.read(b);
	}

	/**
	 * Notifying only on a new entry is enough: a non-empty queue means the writer has not yet gone
	 * idle on it.
	 */
	private void appendToQueue(byte[] data, int index, int size){
		synchronized (fQueue){
			int i = fQueue.size();
			if (i > 0){
				((QueueEntry)(fQueue.get(i - 1))).appendData(data, index, size);
			} else {
				fQueue.add(new QueueEntry(data, index, size));
				fQueue.notify();
			}
		}
	}

	public void write(int b) throws IOException {
		appendToQueue(new byte[]{(byte)b}, 0, 1);
	}

	public void write(byte[] b) throws IOException {
		appendToQueue(b, 0, b.length);
	}

	public void write(byte[] b, int offset, int length) throws IOException {
		appendToQueue(b, offset, length);
	}

	/**
	 * Returns once the writer has removed every entry, or throws the writer's last write failure.
	 * It is woken by the writer's notify or by the timeout, and interrupts are ignored.
	 */
	public void flush() throws IOException {
		synchronized (fQueue){
			while (fQueue.size() > 0)
				try {
					fQueue.wait(1000);
				} catch (InterruptedException e) { }
			IOException error = fWriteError;
			fWriteError = null;
			if (error != null)
				throw error;
		}
	}

	/**
	 * Joins both old threads before restarting. An interrupt does not end a stream read, so a
	 * reader blocked in read is waited for at most a second; it ends once that read returns.
	 */
	public void reopen(){
		if (reader != null){
			reader.interrupt();
			try {
				reader.join(1000);
			} catch (InterruptedException e) { }
			reader  = null;
		}

		if (writer != null){
			writer.interrupt();
			try {
				writer.join();
			} catch (InterruptedException e) { }
			writer = null;
		}

		startThreads();
	}

	public int getDataSize(){
		return fDataSize;
	}

	public int getFlowControl(){
		return fControl;
	}

	public int getParity(){
		return fParity;
	}

	public int getSpeed(){
		return fSpeed;
	}

	public void setDataSize(int dataSize){
		fDataSize = dataSize;
	}

	public void setFlowControl(int control){
		fControl = control;
	}

	public void setParity(int parity){
		fParity = parity;
	}

	public void setSpeed(int speed){
		fSpeed = speed;
	}

	public int getStopBits(){
		return fStopBits;
	}

	public void setStopBits(int bits){
		fStopBits = bits;
	}

}
