package com.alrarix.tools.ide.tftp.core;

/**
 * Listen to the requests of a TFTP server and to changes of its stream provider, besides its
 * start and stop.
 */
public interface ITftpServerListener extends IUdpServerListener {

	/**
	 * The server received a read request; the transfer has not started yet.
	 */
	public void startRequest(ITftpRequest request);

	/**
	 * The server is done with the request, whether it succeeded or not.
	 */
	public void finishRequest(ITftpRequest request);

	/**
	 * A new stream provider was set on the server.
	 */
	public void streamProviderChanged(ITftpServer server);

	/**
	 * The server started or stopped.
	 */
	public void serverStatusChanged(IUdpServer server);

	public default void serverStarted(IUdpServer server) {
		serverStatusChanged(server);
	}

	public default void serverStopped(IUdpServer server) {
		serverStatusChanged(server);
	}
}
