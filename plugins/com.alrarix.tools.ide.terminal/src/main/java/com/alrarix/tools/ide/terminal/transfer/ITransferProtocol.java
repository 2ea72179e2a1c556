package com.alrarix.tools.ide.terminal.transfer;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;

/**
 * Call order is setTransport and setDataStream, then processBlock until it returns 0, then
 * cleanUp. The driver calls cleanUp on every exit.
 */
public interface ITransferProtocol {
	/**
	 * Set the data stream to send in the protocol.
	 * @param dstream The data stream to send.
	 * @throws IOException If there is a problem reading the data stream.
	 */
	public void setDataStream(InputStream dstream) throws IOException;
	
	/**
	 * Set the connector to send transport packets on.
	 * @param transport The connector.
	 */
	public void setTransport(ITerminalConnector transport);
	
	/**
	 * Process and send a single block of data.  Return the number of processed data.
	 * A zero return indicates the transfer is done.
	 * 
	 * @throws IOException If there are problems sending the data.
	 */
	public int processBlock() throws IOException;
	
	/**
	 * Notification that the transfer has been canceled.
	 */
	public void cancel();
	
	/**
	 * Clean up resources used by the protocol.
	 */
	public void cleanUp();
	
	/**
	 * Return the name of the protocol.
	 * @return Returns the name of the protocol.
	 */
	public String getName();

	/**
	 * Return the description of the protocol.
	 * @return Returns the description of the protocol.
	 */
	public String getDescription();
}
