/*
 * Sends an input stream across a terminal transport unchanged, in blocks of up to 4096 bytes, with
 * no framing or handshake. The caller sets the transport and the data stream, then calls
 * processBlock again and again. Each call reads one block, writes and flushes it, and returns the
 * byte count. A call returns 0 once the stream is done, or -1 after an error whose text
 * getErrorString gives. cleanUp closes the stream and sets the size to -1, so later blocks fail
 * until a new stream is set.
 */
package com.alrarix.tools.ide.console.internal.core.protocols;

import com.alrarix.tools.ide.console.core.ITerminalProtocol;
import com.alrarix.tools.ide.console.core.ITerminalTransport;

import java.io.IOException;
import java.io.InputStream;

public class RawBinary implements ITerminalProtocol {

	private final static int 			BLOCK_SIZE = 4096;
	
	private ITerminalTransport	transport;
	private InputStream 		dstream;
	private boolean				starting;
	
	private int					totalSize;
	private int 				processed;
	private String				errorString = "No Error";
	

	public RawBinary() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#setDataStream(java.io.InputStream)
	 */
	public void setDataStream(InputStream stream) {
		dstream = stream;
		try {
			// The total is the count the stream reports as readable without blocking, and
			// processed counts up to it.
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
		this.transport = transport;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#processBlock()
	 */
	public int processBlock() {
		// This covers a failed setDataStream and any call after cleanUp.
		if (totalSize < 0) return -1;
		try {
			if (processed < totalSize) {
				byte[] buffer = new byte[BLOCK_SIZE];
				// A read may return fewer than 4096 bytes, and only those count bytes are written.
				int count = dstream.read(buffer);
				if (count < 0) {
					// The stream ended early, so the bytes counted so far become the transfer length.
					totalSize = processed;
					transport.flush();
					return 0;
				}
				processed += count;
				transport.write(buffer, 0, count);
				transport.flush();
				return count;
			}
			// Reached once processed meets totalSize; every later call just flushes again and
			// returns 0.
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
		totalSize = -1;
		starting = false;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#getName()
	 */
	public String getName() {
		return "binary"; //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.console.core.ITerminalProtocol#getDescription()
	 */
	public String getDescription() {
		return "Transfer raw binary data over the connection.";
	}
}
