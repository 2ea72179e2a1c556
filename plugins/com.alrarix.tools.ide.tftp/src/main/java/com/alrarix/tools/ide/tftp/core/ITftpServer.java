package com.alrarix.tools.ide.tftp.core;

/**
 * Allows file requests sent through TFTP to be dispatched to a specific
 * stream provider. 
 */
public interface ITftpServer extends IUdpServer {

	/**
	 * Specifies a stream provider
	 * @see TftpPlugin#getInputStreamProviders()
	 * @param provider the {@link TftpStreamProvider} to use
	 */
	public abstract void setInputStreamProvider(TftpStreamProvider provider);

	/**
	 * Returns the {@link TftpStreamProvider} associated with this server.
	 * 
	 * @return the stream provider
	 */
	public abstract TftpStreamProvider getInputStreamProvider();
}
