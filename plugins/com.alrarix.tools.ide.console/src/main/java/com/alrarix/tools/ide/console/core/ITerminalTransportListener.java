package com.alrarix.tools.ide.console.core;

/**
 * The callback for incoming data from the terminal.
 */
public interface ITerminalTransportListener {
	/**
	 * Only the first size bytes are valid. BaseTransport reuses the buffer for the next read, so
	 * copy whatever you keep.
	 */
	public void handleIncomingData(byte[] buffer, int size);
}
