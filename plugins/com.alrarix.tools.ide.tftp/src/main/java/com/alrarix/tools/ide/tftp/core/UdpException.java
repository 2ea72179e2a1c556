/*
 * Checked exception whose message describes a UDP or TFTP failure.
 */
package com.alrarix.tools.ide.tftp.core;

public class UdpException
extends Exception
{
	public UdpException( String msg )
	{
		super( msg );
	}
}
