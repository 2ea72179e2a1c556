package com.alrarix.tools.ide.terminal.transfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;

/**
 * Sends data in 128-byte packets, each led by a 7-byte header, after one START byte and before
 * four GO bytes. The receiver replies with single status bytes.
 */
public class SendNto implements ITransferProtocol {
	private final int BLOCK_SIZE = 128;

	private final int START_CMD = 0x80;
	private final int DATA_CMD = 0x81;
	private final int GO_CMD = 0x82;

	private final int ABORT_CKSUM = 1;
	private final int ABORT_SEQ = 2;
	private final int ABORT_PROTOCOL = 3;

	private OutputStream ostream;
	private InputStream dstream;
	private InputStream controlData;
	private boolean starting;
	private int totalSize;
	private int processed;
	private int packetNumber;
	private OutputStream termOutputStream;

	/**
	 * For example, a full 128-byte packet with sequence 5 gives the header 0x81, 5, 0, 127, 0, 0,
	 * 0.
	 */
	private void writeDataHeader(byte seq, byte nbytes) throws IOException {
		byte cksum = 0; // The checksum is not computed.

		// Header format:
		// char cmd
		// char seq
		// char cksum
		// int size, lowest byte first

		ostream.write(DATA_CMD);
		ostream.write(seq);
		ostream.write(cksum);
		// The header holds the size minus one.
		ostream.write((nbytes - 1)); // lowest size byte
		ostream.write(0); // second size byte
		ostream.write(0); // third size byte
		ostream.write(0); // highest size byte
		ostream.flush();
	}

	public void setDataStream(InputStream dstream) throws IOException {
		this.dstream = dstream;
		totalSize = dstream.available();
		processed = 0;
		starting = true;
	}

	public void setTransport(ITerminalConnector transport) {
		ostream = transport.getOutputStream();
		controlData = transport.getInputStream();
		termOutputStream = transport.getTerminalOutputStream();
	}

	public int processBlock() throws IOException {
		// START is sent only once per setDataStream, ahead of the first packet header.
		if (starting) {
			ostream.write(START_CMD);
			starting = false;
			packetNumber = 0;
			processed = 0;
		}

		if (processed < totalSize) {
			byte[] buffer = new byte[BLOCK_SIZE];
			// A full block casts to (byte)-128, and -128 - 1 is -129. write(int) keeps only the
			// low byte, 0x7F, so the header still reads 127.
			int count = dstream.read(buffer);
			if (count < 0) {
				// The stream ended early, so the bytes counted so far become the transfer length.
				totalSize = processed;
				return processBlock();
			}
			processed += count;

			// Announce the block of data to the receiver. Then write
			// the block.
			writeDataHeader((byte) packetNumber, (byte) count);
			ostream.write(buffer, 0, count);
			// Increment sequence number and make sure it stays between 0-127.
			packetNumber = (packetNumber + 1) & 0x7f;

			// After each packet is sent, look for a response from the
			// receiver. If there were errors, stop.
			Thread.yield();
			// Zero bytes are skipped as acknowledgements. Codes 1 to 3 abort the transfer, and any
			// other byte is echoed to the terminal.
			if (controlData.available() > 0) {
				for (int code = controlData.read(); code != -1; code = controlData
						.read()) {
					if (code != 0) {
						// Error response is byte-by-byte.
						String errorString = "Transfer Aborted - Unknown Error";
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
						default:
							// Print unrecognized characters instead of
							// treating them as an error.
							termOutputStream.write(code);
							continue;
						}
						totalSize = -1;
						throw new IOException(errorString);
					}
				}
			}
			return count;
		} else {
			// End of data: four GO bytes are sent, and the 0 return tells the driver the transfer
			// is finished.
			ostream.write(GO_CMD);
			ostream.write(GO_CMD);
			ostream.write(GO_CMD);
			ostream.write(GO_CMD);
			ostream.flush();
			return 0;
		}
	}

	public void cancel() {
	}

	public void cleanUp() {
		try {
			if (dstream != null)
				dstream.close();
			if (ostream != null)
				ostream.close();
			if (controlData != null)
				controlData.close();
		} catch (IOException e) {
			// Ignore any error as we are exiting
		}
		dstream = null;
		ostream = null;
		controlData = null;
		processed = 0;
		packetNumber = 0;
		totalSize = -1;
		starting = false;
	}

	public String getName() {
		return "sendnto"; //$NON-NLS-1$
	}

	public String getDescription() {
		return "Transfer file using the QNX sendnto protocol."; //$NON-NLS-1$
	}
}
