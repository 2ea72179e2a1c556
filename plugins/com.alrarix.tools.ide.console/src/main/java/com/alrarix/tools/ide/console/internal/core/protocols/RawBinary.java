/*
 * Copies an input stream to a transport unchanged, with one read of up to BLOCK_SIZE bytes per
 * processBlock call, and flushes after every write, so each call waits on the transport.
 * processBlock returns the bytes sent, 0 once the expected length is reached or the stream ends,
 * and -1 after a failure.
 */
package com.alrarix.tools.ide.console.internal.core.protocols;

import com.alrarix.tools.ide.console.core.ITerminalProtocol;
import com.alrarix.tools.ide.console.core.ITerminalTransport;

import java.io.IOException;
import java.io.InputStream;

/**
 * This protocol simply dumps binary data over the line, in segments.
 */
public class RawBinary implements ITerminalProtocol {

	private final static int			BLOCK_SIZE	= 4096;

	private InputStream					dstream;
	private int							totalSize;
	private int							processed;
	private String						errorString	= "No Error";

	private ITerminalTransport			transport;

	/**
	 * Constructor.
	 *
	 */
	public RawBinary(){ }

	public void setDataStream(InputStream dstream){

		this.dstream = dstream;

		try {
			// The expected length is taken once from available(); with 10000 bytes and reads that
			// fill the buffer, calls return 4096, 4096, 1808, then 0.
			totalSize = dstream.available();
			processed = 0;
		} catch (IOException e) {
			totalSize = -1;
			errorString = "Input file is 0 length.";
		}
	}

	public void setTransport(ITerminalTransport transport){
		this.transport = transport;
	}

	public int processBlock(){

		if (totalSize < 0)
			return -1;

		try {

			if (processed < totalSize){

				byte[] buffer	= new byte[BLOCK_SIZE];

				int count = dstream.read(buffer);
				if (count < 0){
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
		// With totalSize at -1, every processBlock returns -1 until setDataStream is called again.
		totalSize	= -1;

	}

	public String getName(){
		return "binary";
	}

	public String getDescription(){
		return "Transfer raw binary data over the connection.";
	}

}
