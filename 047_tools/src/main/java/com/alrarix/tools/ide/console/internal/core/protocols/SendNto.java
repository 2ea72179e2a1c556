/*
 * Sends an input stream over a framed protocol. It sends one start byte, then data packets of up
 * to 128 bytes, each after an eight-byte header with a 7-bit sequence number and the length minus
 * one, then four go bytes. The same instance listens on its transport, and any byte there just
 * after a packet is written is read as an abort code. processBlock is called repeatedly and
 * returns the bytes sent, 0 when finished, or -1 on abort or error. setDataStream must come first,
 * and cleanUp leaves the size at -1.
 */
package com.alrarix.tools.ide.console.internal.core.protocols;

import com.alrarix.tools.ide.console.core.ITerminalProtocol;
import com.alrarix.tools.ide.console.core.ITerminalTransport;
import com.alrarix.tools.ide.console.core.ITerminalTransportListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

public class SendNto implements ITerminalProtocol, ITerminalTransportListener {

	private final int 			BLOCK_SIZE = 128;
	private final int			START_CMD = 0x80;
	private final int			DATA_CMD = 0x81;
	private final int			GO_CMD = 0x82;
	
	private final int			ABORT_CKSUM = 1;
	private final int			ABORT_SEQ = 2;
	private final int			ABORT_PROTOCOL = 3;
	
	private ITerminalTransport	transport;
	private InputStream 		dstream;
	private boolean				starting;
	
	private int					totalSize;
	private int 				processed;
	private int					packetNumber;
	private String				errorString = "No Error";
	
	/**
	 * Holds bytes received from the transport, one boxed Byte per element. It is locked on itself
	 * because handleIncomingData may run on the transport's reader thread.
	 */
	private Vector				readBuffer = new Vector(64);
	
	public SendNto() {
		super();
	}

	/**
	 * The count goes out as nbytes minus one. A full block of 128 casts to byte -128, minus one
	 * gives -129, and its low byte, 127, is written; a 1-byte block gives 0. The checksum byte is
	 * always 0.
	 */
	private void writeDataHeader(byte seq, byte nbytes) throws IOException {
		byte cksum = 0;
		transport.write(DATA_CMD);
		transport.write(seq);
		transport.write(cksum);
		transport.write(nbytes - 1);
		transport.write(0);
		transport.write(0);
		transport.write(0);
		transport.write(0);
		// The payload written after this header is flushed only by the next header or by the go
		// sequence.
		transport.flush();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#setDataStream(java.io.InputStream)
	 */
	public void setDataStream(InputStream stream) {
		dstream = stream;
		try {
			totalSize = stream.available();
			processed = 0;
			starting = true;
		} catch (IOException e) {
			totalSize = -1;
			errorString = "Input file is 0 length.";
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#setTransport(com.alrarix.tools.ide.console.core.ITerminalTransport)
	 */
	public void setTransport(ITerminalTransport transport) {
		// Detaching from the old transport stops its incoming bytes from reaching readBuffer.
		if (this.transport != null) this.transport.removeListener(this);
		this.transport = transport;
		if (transport != null) transport.addListener(this);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#processBlock()
	 */
	public int processBlock() {
		if (totalSize < 0) return -1;
		try {
			// Clearing first drops bytes received before the start, so they are not read as an
			// abort code.
			if (starting) {
				synchronized (readBuffer) {
					readBuffer.clear();
				}
				transport.write(START_CMD);
				starting = false;
				packetNumber = 0;
				processed = 0;
			}
			if (processed < totalSize) {
				byte[] buffer = new byte[BLOCK_SIZE];
				int count = dstream.read(buffer);
				if (count < 0) {
					// The stream ended early, so the bytes counted so far become the transfer length.
					totalSize = processed;
					// processed now equals totalSize, so the recursive call skips the data branch
					// and sends the go sequence.
					return processBlock();
				}
				processed += count;
				writeDataHeader((byte) packetNumber, (byte) count);
				transport.write(buffer, 0, count);
				// Sequence numbers run from 0 to 127, and after 127 the mask wraps to 0.
				packetNumber = (packetNumber + 1) & 0x7f;
				synchronized (readBuffer) {
					Iterator itr = readBuffer.iterator();
					// Only the first buffered byte is decoded: codes 1, 2 and 3 get their own
					// messages, and any other value keeps the unknown message. Setting totalSize
					// to -1 makes every later processBlock return -1.
					if (itr.hasNext()) {
						byte code = ((Byte)itr.next()).byteValue();
						totalSize = -1;
						errorString = "Transfer Aborted - Unknown Error";
						switch (code) {
							case ABORT_CKSUM:
								errorString = "Transfer Aborted - Checksum Failure";
								break;
							case ABORT_SEQ:
								errorString = "Transfer Aborted - Data Out Of Sequence";
								break;
							case ABORT_PROTOCOL:
								errorString = "Transfer Aborted - Protocol Error";
								break;
						}
						readBuffer.clear();
						return -1;
					}
				}
				return count;
			}
			// Reached when all bytes are sent, and each later call sends the go bytes again.
			transport.write(GO_CMD);
			transport.write(GO_CMD);
			transport.write(GO_CMD);
			transport.write(GO_CMD);
			transport.flush();
		} catch (IOException e) {
			errorString = e.getMessage();
			return -1;
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#getErrorString()
	 */
	public String getErrorString() {
		return errorString;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#cancel()
	 */
	public void cancel() {
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#cleanUp()
	 */
	public void cleanUp() {
		errorString = "No Error";
		if (dstream != null) {
			try {
				dstream.close();
				dstream = null;
			} catch (IOException e) {
			}
		}
		processed = 0;
		packetNumber = 0;
		totalSize = -1;
		starting = false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#getName()
	 */
	public String getName() {
		return "sendnto";
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#getDescription()
	 */
	public String getDescription() {
		return "Transfer file using the QNX sendnto protocol.";
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalTransportListener#handleIncomingData(byte[], int)
	 */
	public void handleIncomingData(byte[] data, int count) {
		synchronized (readBuffer) {
			// Only the first count bytes are copied, boxed, since the caller may reuse the array.
			for (int i = 0; i < count; i++)
				readBuffer.add(new Byte(data[i]));
		}
	}
}
