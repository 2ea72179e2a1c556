/*
 * Lifecycle contract for a UDP server: start, stop and dispose it, query its state and bound
 * address, report the last start failure, and notify registered listeners.
 */
package com.alrarix.tools.ide.tftp.core;

import java.net.InetSocketAddress;
import java.net.SocketException;

public interface IUdpServer
{
	public void start() throws SocketException;
	
	public void stop();
	
	public boolean isStarted();
	
	public InetSocketAddress getLocalSocketAddress();
	
	/**
	 * @return why the last start failed, or null
	 */
	public String getServerError();
	
	public void addListener(IUdpServerListener listener);
	
	public void removeListener(IUdpServerListener listener);
	
	public void dispose();
	
	public boolean isProxied();
}
