package com.alrarix.tools.ide.console.core;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Drives the protocols, so that they can operate in the background.
 */
public class TerminalProtocolDriver extends Thread {

	private ITerminalProtocol		protocol;
	private ITerminalTransport	transport;
	private InputStream			dstream;
	private IProgressMonitor	monitor;

	/**
	 * Constructor.
	 *
	 * @param monitor the progress monitor to update status with
	 * @param protocol the protocol to use
	 * @param transport the transport medium to use
	 * @param dstream the data stream to send
	 */
	public TerminalProtocolDriver(
		IProgressMonitor monitor,
		ITerminalProtocol protocol,
		ITerminalTransport transport,
		InputStream dstream){

		super(protocol.getName());

		this.monitor	= monitor;
		this.protocol	= protocol;
		this.transport	= transport;
		this.dstream	= dstream;

		// As a daemon, an unfinished transfer does not keep the JVM alive.
		setDaemon(true);

	}

	/**
	 * Processes the protocol.
	 *
	 */
	public void run(){

		try {

			int ret = 0;

			monitor.beginTask(
							  "sending with " + protocol.getName(),
							  dstream.available());

			protocol.setTransport(transport);
			protocol.setDataStream(dstream);

			// A positive return is a byte count, 0 means done and negative means failure.
			// Cancellation is only checked between blocks.
			while (!monitor.isCanceled()
			  &&  (ret = protocol.processBlock()) > 0)
				monitor.worked(ret);

			if (monitor.isCanceled())
				monitor.setTaskName("Transfer Aborted By User");
			else if (ret == 0)
				monitor.setTaskName("Transfer Complete!");
			else
				monitor.setTaskName("Error: " + protocol.getErrorString());

		} catch (IOException e) {
			System.err.println(e.getMessage());
		} finally {
			// This runs even after an IOException. Passing null lets SendNto unregister as a
			// transport listener.
			protocol.cleanUp();
			protocol.setTransport(null);
			monitor.done();
		}
	}

}
