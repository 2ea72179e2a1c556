/*
 * Sends an input stream with the sendnto framing: one START byte, then for each processBlock call
 * a packet made of an eight-byte header and up to 128 payload bytes, then four GO bytes once the
 * expected length has been sent. setTransport registers this object as a listener, so bytes from
 * the target arrive in readBuffer on the transport's reader thread, and after each packet any such
 * byte ends the transfer as an abort code. setDataStream arms the START step and must come before
 * processBlock.
 */
package com.alrarix.tools.ide.console.internal.core.protocols;

import com.alrarix.tools.ide.console.core.ITerminalProtocol;
import com.alrarix.tools.ide.console.core.ITerminalTransport;
import com.alrarix.tools.ide.console.core.ITerminalTransportListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Vector;

/**
 * This protocol sends data using the nto sendnto protocol.
 */
public class SendNto implements ITerminalProtocol, ITerminalTransportListener {

	private final int			BLOCK_SIZE		= 128;

	// commands
	private final int			START_CMD 		= 0x80;
	private final int			DATA_CMD  		= 0x81;
	private final int			GO_CMD  		= 0x82;

	// abort codes
	private final int			ABORT_CKSUM		= 1;
	private final int			ABORT_SEQ		= 2;
	private final int			ABORT_PROTOCOL	= 3;

	private InputStream					dstream;
	private boolean						starting;
	private int							totalSize;
	private int							processed;
	private int							packetNumber;
	private String						errorString	= "No Error";

	private ITerminalTransport			transport;
	private Vector						readBuffer;


	public SendNto(){
		readBuffer = new Vector(64);
	}

	/**
	 * The header is the command, the sequence, a zero checksum byte, the length minus one and four
	 * zero offset bytes. For a count of 128 the byte is -128, minus one gives -129, and a write
	 * that keeps only the low byte sends 0x7F.
	 */
	private void writeDataHeader(byte seq, byte nbytes) throws IOException{

		byte cksum = 0;

		transport.write(DATA_CMD);
		transport.write(seq);
		transport.write(cksum);
		transport.write((nbytes - 1));

		// send the four byte offset
		transport.write(0);
		transport.write(0);
		transport.write(0);
		transport.write(0);

		transport.flush();
	}

	public void setDataStream(InputStream dstream){

		this.dstream = dstream;

		try {
			totalSize = dstream.available();
			processed = 0;
			starting = true;
		} catch (IOException e) {
			totalSize = -1;
			errorString = "Input file is 0 length.";
		}
	}

	public void setTransport(ITerminalTransport transport){
		if (this.transport != null)
			this.transport.removeListener(this);
		this.transport = transport;
		if (transport != null)
			transport.addListener(this);
	}

	public int processBlock(){

		if (totalSize < 0)
			return -1;

		try {

			// Bytes left over from an earlier transfer are discarded before START is sent.
			if (starting){
				synchronized (readBuffer){
					readBuffer.clear();
				}
				transport.write(START_CMD);
				starting = false;
				packetNumber = 0;
				processed = 0;
			}
			if (processed < totalSize){

				byte[] buffer	= new byte[BLOCK_SIZE];

				int count = dstream.read(buffer);
				if (count < 0){
					// The stream ended early, so the bytes counted so far become the transfer length.
					totalSize = processed;
					// With totalSize now equal to processed, the recursive call takes the GO
					// branch and returns 0.
					return processBlock();
				}
				processed += count;
				writeDataHeader((byte)packetNumber, (byte)count);
				transport.write(buffer, 0, count);
				// The sequence number runs from 0 to 127, then wraps to 0.
				packetNumber = (packetNumber + 1) & 0x7f;
				// any byte received from the target is an abort code
				synchronized (readBuffer){
					// The first queued byte decides the outcome: 1, 2 and 3 map to their messages
					// and any other value is reported as unknown, while setting totalSize to -1
					// makes later calls fail until setDataStream is called again.
					for (Iterator itr = readBuffer.iterator(); itr.hasNext(); ){
						byte code = ((Byte)itr.next()).byteValue();
						totalSize = -1;
						errorString = "Transfer Aborted - Unknown Error";
						switch (code){
							case ABORT_CKSUM:
								errorString = "Transfer Aborted - Checksum Failure";
								break;
							case ABORT_PROTOCOL:
								errorString = "Transfer Aborted - Protocol Error";
								break;
							case ABORT_SEQ:
								errorString = "Transfer Aborted - Data Out Of Sequence";
								break;
						}
						readBuffer.clear();
						return -1;
					}
				}
				return count;
			}
			transport.write(GO_CMD);
			transport.write(GO_CMD);
			transport.write(GO_CMD);
			transport.write(GO_CMD);
			transport.flush();
			return 0;

		} catch (IOException e) {
			errorString = e.getMessage();
			return -1;
		}
	}

	public String getErrorString(){
		return errorString;
	}

	public void cancel(){ }

	public void cleanUp(){

		errorString = "No Error";

		if (dstream != null){
			try {
				dstream.close();
				dstream = null;
			} catch (IOException e) { }
		}

		processed	= 0;
		packetNumber = 0;
		totalSize	= -1;
		starting	= false;

	}

	public String getName(){
		return "sendnto";
	}

	public String getDescription(){
		return "Transfer file using the QNX sendnto protocol.";
	}

	/**
	 * This runs on the transport's reader thread, and the lock on readBuffer keeps it from
	 * overlapping processBlock's check and clear.
	 */
	public void handleIncomingData(byte[] buffer, int size){
		synchronized (readBuffer){
			for (int i = 0; i < size; i++)
				readBuffer.add(new Byte(buffer[i]));
		}
	}

}
