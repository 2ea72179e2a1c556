package com.alrarix.tools.ide.tftp.core;

import java.net.InetAddress;

/**
 * A server bound to one UDP port, released again by dispose().
 */
public interface IUdpServer
{
	public int getPort();
	
	public InetAddress getInetAddress();
	
	public void dispose();
	
	public boolean isProxied();
}
