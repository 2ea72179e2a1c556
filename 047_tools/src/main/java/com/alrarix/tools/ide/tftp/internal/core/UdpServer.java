/*
 * A thread-based base class for UDP servers that either owns a local DatagramSocket or reads
 * datagrams relayed by a native helper process. The constructor first tries to bind the port
 * directly. If that fails, it starts the bundle's per-OS helper, whose stdout carries one header
 * line per datagram and whose stderr carries the payload bytes. run loops forever: it fills a
 * fresh packet from whichever source is active and passes it to the subclass's handlePacket. The
 * loop ends on the first exception, and dispose closes the socket or kills and reaps the helper.
 */
package com.alrarix.tools.ide.tftp.internal.core;

import com.alrarix.tools.ide.tftp.core.IUdpServer;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.Platform;

public abstract class UdpServer extends Thread implements IUdpServer
{
	protected DatagramSocket listener;
	protected Process proxy;
	protected BufferedReader proxy_reader;
	protected InputStream proxy_data;

	/**
	 * Closing the socket makes a blocked receive in run throw, which ends the loop. waitFor reaps
	 * the destroyed helper process.
	 */
	public void dispose( )
	{
		if( listener != null ) {
			listener.close( );
		}
		if( proxy != null ) {
			try {
				proxy.destroy( );
				proxy.waitFor( );
			} catch( Exception ex ) {}
		}
	}
	
	/**
	 * Reports the local host address even in proxied mode, or null if the host name cannot be
	 * resolved.
	 */
	public InetAddress getInetAddress( )
	{
		try {
			return InetAddress.getLocalHost( );
		} catch( UnknownHostException ex ) {}

		return null;
	}
	
	public int getPort( )
	{
		// A proxied server has no local socket, so its port is unknown here: -1.
		if( listener == null ) {
			return -1;
		}
		return listener.getLocalPort( );
	}

	protected static final int BUFFER_SIZE = 1024;
	
	protected abstract void handlePacket( DatagramPacket pkt );
	
	/**
	 * Header lines come through the buffered reader and the payload through the separate raw
	 * stderr stream, so buffering one stream cannot swallow bytes of the other.
	 */
	private void proxyReceive( DatagramPacket pkt )
		throws IOException
	{
		String req, type = null, ip = null, port = null, length = null;
		
skip:	while( true ) {
			req = proxy_reader.readLine( );
			if( req == null ) {
				throw new IOException( "Proxy has probably died." );
			}

			try {
				StringTokenizer tok = new StringTokenizer( req );
				type = tok.nextToken( );
				if( type.compareTo( "status:" ) == 0 ) {
					continue;
				}

				tok.nextToken( );
				ip = tok.nextToken( );
				tok.nextToken( );
				port = tok.nextToken( );
				tok.nextToken( );
				length = tok.nextToken( ); 

				break skip;
			} catch( NoSuchElementException ex ) {}
		}
		
		pkt.setAddress( InetAddress.getByName( ip ) );
		// A non-numeric port or length throws NumberFormatException, which run treats like any
		// other failure and stops.
		pkt.setPort( Integer.parseInt( port ) );
		
		int data_len = Integer.parseInt( length );
		byte[] data = pkt.getData( );
		// Payload bytes beyond the packet buffer are read into a throwaway array, so the stream
		// stays aligned with the next header. For example, a length of 1500 with a 1024-byte
		// buffer keeps 1024 bytes and discards 476.
		int keep = Math.min( data_len, data.length );
		int off = 0;
		while( off < data_len ) {
			int n = off < keep
				? proxy_data.read( data, off, keep - off )
				: proxy_data.read( new byte[data_len - off], 0, data_len - off );
			if( n < 0 ) {
				throw new IOException( "Proxy has probably died." );
			}
			off += n;
		}
		pkt.setLength( keep );
	}
	
	public void run( )
	{
		byte[] buffer = null;
		DatagramPacket pkt = null;
		while( true ) {
			// A new buffer for each packet means a packet passed to handlePacket is not
			// overwritten by the next receive.
			buffer = new byte[BUFFER_SIZE];
			pkt = new DatagramPacket( buffer, BUFFER_SIZE );

			try { 
				if( proxy == null ) {
					listener.receive( pkt );
				} else {
					proxyReceive( pkt );
				}
				handlePacket( pkt );
			} catch( Exception ex ) {
				if( proxy != null ) {
					proxy.destroy( );
				}
				break;
			}
		}
	}

	public boolean isProxied( )
	{
		if( proxy != null ) return true;
		return false;
	}

	public UdpServer( int port )
		throws SocketException, SecurityException
	{
		this.proxy = null;
		this.proxy_reader = null;
		this.proxy_data = null;

		try {
			listener = new DatagramSocket( port );
		} catch( SocketException sex ) {
			// Port can't be bound directly; fall back to the bundled native proxy.
			String osname = System.getProperty( "os.name" ).toLowerCase( );
			// "SunOS" lowercases to "sunos", but the helper's directory is named "solaris".
			if( osname.compareTo( "sunos" ) == 0 ) osname = "solaris";
			try {
				URL url = TftpPlugin.getDefault( ).getBundle( ).getEntry( 
					new StringBuffer( "/os/" ).append( osname ).
					append( "/proxy" ).toString( ) );
				// An array, so a space in the install path does not split the program's path.
				proxy = ProcessFactory.getFactory( ).exec( 
					new String[] { Platform.asLocalURL( url ).getFile( ) } );
				// If the helper cannot be found or started, the caller sees the original bind
				// failure, not the helper error.
				if( proxy == null ) {
					throw sex;
				}
				proxy_reader = 
					new BufferedReader( 
						new InputStreamReader( proxy.getInputStream( ) ) );
				proxy_data = proxy.getErrorStream( );
			} catch( Exception ex ) {
				throw sex;
			}
		}
	}
}
