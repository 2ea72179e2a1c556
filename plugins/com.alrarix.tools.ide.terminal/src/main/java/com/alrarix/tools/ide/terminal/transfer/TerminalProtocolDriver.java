/*
 * Sends one file through a terminal connector with a given transfer protocol. The constructor
 * opens the file. run sets the protocol's transport and then its data stream, and calls
 * processBlock until it returns zero or less or the monitor is canceled, reporting each count as
 * work done. The finally block always cleans up the protocol, releases the connector's input
 * stream and ends the monitor.
 */
package com.alrarix.tools.ide.terminal.transfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;

public class TerminalProtocolDriver {
	private ITransferProtocol protocol;
	private ITerminalConnectorInfo transportInfo;
	private InputStream dstream;
	private IProgressMonitor monitor;
	
	public TerminalProtocolDriver(
			IProgressMonitor monitor,
			ITransferProtocol protocol,
			ITerminalConnectorInfo transportInfo,
			File file) {
		this.monitor = monitor;
		this.protocol = protocol;
		this.transportInfo = transportInfo;
		try {
			// If the file is missing, dstream stays null and run reports "File cannot be opened".
			this.dstream = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			// Ignore.
		}
	}
	
	public void run() throws IOException {
		ITerminalConnector connector = transportInfo.getConnector();
		try {
			if (dstream == null) {
				throw new IOException("File cannot be opened");
			}
			// This size is also the total work given to the progress monitor.
			int totalSize = dstream.available();
			if (totalSize == 0) {
				dstream.close();
				throw new IOException("File is empty");
			}
			monitor.beginTask(new StringBuffer("Sending with ").append(protocol.getName()).toString(), totalSize);
			
			protocol.setTransport(connector);
			protocol.setDataStream(dstream);
			// Send the data through the connector directly, not through
			// the terminal widget.
			while (!monitor.isCanceled()) {
				// Checked before each block; a lost connection ends the transfer with an
				// IOException, and the cleanup still runs.
				if (!transportInfo.isInitialized()) {
					throw new IOException("Unexpected lose of connection");
				}
				int processedLength = protocol.processBlock();
				if (processedLength <= 0) {
					break;
				}
				
				monitor.worked(processedLength);
			}
		} finally {
			protocol.cleanUp();
			connector.releaseInputStream();
			monitor.done();
		}
	}
}
