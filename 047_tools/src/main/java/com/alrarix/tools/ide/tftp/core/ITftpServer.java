/*
 * Extends the UDP server contract with a pluggable file source and status-output registration.
 */
package com.alrarix.tools.ide.tftp.core;

public interface ITftpServer extends IUdpServer
{
	public void setInputStreamProvider( ITftpInputStreamProvider i );
	public void addOutputProvider( ITftpStatusOutputProvider o );
	public boolean removeOutputProvider( ITftpStatusOutputProvider o );
}
