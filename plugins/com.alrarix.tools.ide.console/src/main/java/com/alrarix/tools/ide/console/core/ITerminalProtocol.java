package com.alrarix.tools.ide.console.core;

import java.io.InputStream;

/**
 * An interface for protocols capable of transferring a file through
 * a serial connection.
 */
public interface ITerminalProtocol {

	/**
	 * Set the data stream.
	 *
	 * @param dstream the inputstream
	 */
	public void setDataStream(InputStream dstream);

	/**
	 * Set the transport for this protocol.
	 * @param rr the terminal I/O
	 */
	public void setTransport(ITerminalTransport rr);

	/**
	 * Send one block of data.
	 *
	 * @return the size of the block, 0 on success, -1 on failure
	 */
	public int processBlock();

	/**
	 * Return the error string of the last failure.
	 *
	 * @return the error string
	 */
	public String getErrorString();

	/**
	 * Cancel the protocol.
	 *
	 */
	public void cancel();

	/**
	 * Clean up the protocol.
	 *
	 */
	public void cleanUp();

	/**
	 * Return the name of the protocol.
	 * @return the name
	 */
	public String getName();

	/**
	 * Return the description of the protocol.
	 * @return the description
	 */
	public String getDescription();

}
