package com.alrarix.tools.ide.tftp.core;

/**
 * Listen to UDP server start up and shutdown events
 * 
 */
public interface IUdpServerListener {
	/**
	 * The specified server has started receiving requests
	 * @param server
	 */
	public void serverStarted(IUdpServer server);
	
	/**
	 * The specified server has has stopped its request thread,
	 * but may continue servicing requests
	 * @param server
	 */
	public void serverStopped(IUdpServer server);
}
