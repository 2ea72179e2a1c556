/*
 * Sends a stream's bytes unchanged through a connector's output stream, at most 4096 bytes per
 * processBlock call and flushing after each write. setTransport and setDataStream must be called
 * before processBlock. cleanUp closes both streams and resets the counters.
 */
package com.alrarix.tools.ide.terminal.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;

public class RawBinary implements ITransferProtocol {
	private final static int BLOCK_SIZE = 4096;
	private InputStream dstream;
	private OutputStream ostream;
	private int totalSize;
	private int processed;

	public void setDataStream(InputStream stream) throws IOException {
		dstream = stream;
		// The count from available() is the length the transfer runs up to.
		totalSize = dstream.available();
		processed = 0;
	}

	public void setTransport(ITerminalConnector transport) {
		ostream = transport.getOutputStream();
	}

	/**
	 * Returns the bytes written, or 0 once processed reaches totalSize. For example, 10000 bytes
	 * give 4096, 4096, 1808 and then 0.
	 */
	public int processBlock() throws IOException {
		if (processed < totalSize) {
			byte[] buffer = new byte[BLOCK_SIZE];
			int count = dstream.read(buffer);
			if (count < 0) {
				// The stream ended early, so the bytes counted so far become the transfer length.
				totalSize = processed;
				// The recursive call then takes the else branch and returns 0.
				return processBlock();
			}
			processed += count;
			ostream.write(buffer, 0, count);
			ostream.flush();
			return count;
		} else {
			ostream.flush();
			return 0;
		}
	}

	public void cancel() {
	}

	public void cleanUp() {
		try {
			if (dstream != null) {
				dstream.close();
				dstream = null;
			}
			if (ostream != null) {
				ostream.close();
				ostream = null;
			}
		} catch (IOException e) {
			// Ignore any error as we are exiting
		}
		processed = 0;
		totalSize = -1;
	}

	public String getName() {
		return "binary"; //$NON-NLS-1$
	}

	public String getDescription() {
		return "Transfer raw binary data over the connection."; //$NON-NLS-1$
	}
}
