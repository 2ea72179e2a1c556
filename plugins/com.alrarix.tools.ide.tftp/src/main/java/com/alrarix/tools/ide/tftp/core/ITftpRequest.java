package com.alrarix.tools.ide.tftp.core;

import java.net.InetSocketAddress;

/**
 * A read request being served by an {@link ITftpServer}. Progress of the transfer is reported to
 * the {@link ITftpRequestListener}s added here.
 */
public interface ITftpRequest {

	/**
	 * @return the server that received this request
	 */
	public ITftpServer getServer();

	/**
	 * @return the client that sent the request
	 */
	public InetSocketAddress getRemoteAddress();

	/**
	 * @return the file name the client asked for
	 */
	public String getFilename();

	public void addStreamListener(ITftpRequestListener listener);

	public void removedStreamListener(ITftpRequestListener listener);
}
