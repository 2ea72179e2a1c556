package com.alrarix.tools.ide.tftp.internal.core;

import com.alrarix.tools.ide.tftp.core.ITftpInputStreamProvider;
import com.alrarix.tools.ide.tftp.core.ITftpServer;
import com.alrarix.tools.ide.tftp.core.ITftpStatusOutputProvider;
import com.alrarix.tools.ide.tftp.core.TFTP;
import com.alrarix.tools.ide.tftp.core.UdpException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Serves RRQs on the main port. Each accepted request gets its own handler thread and socket, so
 * transfers run in parallel; writes are refused.
 */
public class TftpServer
extends UdpServer
implements ITftpServer
{
	/**
	 * With the 250 ms receive timeout, 50 tries means a block is given up after about 12.5 seconds
	 * without its ACK, with up to 49 resends.
	 */
	private static final int COUNTDOWN = 50;
	private static final int ACK_TIMEOUT_MS = 250;
	
	private ITftpInputStreamProvider streamProvider = null;
	/**
	 * Only one status provider is held; adding another replaces it.
	 */
	private ITftpStatusOutputProvider outputProvider = null;
	
	// Contains all active RRQs
	// The key is the requester IP and TID/port, to uniquely identify
	// the session.
	private HashMap inProgress = new HashMap();
	
	private boolean debug = false;
	
	/**
	 * Status text is dropped when no provider is registered.
	 */
	private void print( Object hdl, String data )
	{
		ITftpStatusOutputProvider op = outputProvider;
		if ( op != null )
			op.status( hdl, data ); 
	}
	
	private void logMessage( String msg ){
		if( debug ){
			System.err.println( msg );
		}
	}
	
	/**
	 *   ReadRequestHandler 
	 *   
	 *   This handles an 'RRQ' session with a remote client.  An instance
	 *   will be created for each 'read' request made by clients, and will
	 *   run in its own thread.  Thus, multiple sessions can be run in parallel.
	 *   
	 *   Each handler has its own DatagramSocket, and thus its own TID/port,
	 *   separate from the server's main socket.
	 *   
	 */
	private static class ReadRequestHandler
	 extends Thread
	{
		final TftpServer server;
		private String key;
		private InputStream input;
		private DatagramSocket sock;
		private byte[] sendBuffer;
		private byte[] ackBuffer;
		private InetAddress remoteAddr;
		private int remoteTid;
		private Object hdl;
		private DatagramPacket oackPkt;
		
		/**
		 *   Constructor
		 */
		public ReadRequestHandler( final TftpServer _server, Object outHdl, InetAddress addr, int tid, InputStream s )
		throws SocketException, SecurityException, IOException
		{
			this.server = _server;
			// Same key format as startReadSession(), so the handler can remove its own entry when
			// it ends.
			key = addr.getHostAddress() + "/" + tid;
			input = s;
            // A fresh local port becomes this session's TID. The client sends its ACKs here, not
            // to the main port.
            sock = new DatagramSocket();
            // The short timeout drives the resends in waitForAck().
            sock.setSoTimeout( ACK_TIMEOUT_MS );
            remoteAddr = addr;
            remoteTid = tid;
            hdl = outHdl;
            
            // Allocate the buffers we'll be using.  Both are larger than
            // a DATA packet (512 bytes data + 4 bytes of headers).
            sendBuffer = new byte[1024];
            ackBuffer = new byte[1024];
		}


		/**
		 *  waitForAck()
		 *  
		 *  This method will wait until we have received an ACK for the
		 *  passed packet, or the time-out has expired.  It will do some
		 *  error handling in that malformatted packets and errors from
		 *  the remote end will be handled, etc.
		 *  
		 *  @return boolean true of ACK was received, false if timed-out
		 */
		private boolean waitForAck( DatagramPacket sendPkt )
		throws UdpException
		{
			// The countdown starts over for each block.
			int countdown = COUNTDOWN;
			TftpPacket tftpPkt;
            DatagramPacket ackPkt = new DatagramPacket( ackBuffer, 1024, remoteAddr, remoteTid );
			
			while ( true )
			{
				try
				{
					try
					{
						sock.receive( ackPkt );
					}
					catch ( InterruptedIOException e )
					{
						// A receive timeout goes on to the resend below.
						throw e;
					}
					catch ( java.io.IOException e )
					{
						throw new UdpException( "Socket Error: " + e.getMessage() );
					}
		            // A datagram too short for TFTP is handled like a stale ACK.
		            if ( ackPkt.getLength() < 4 )
		            	throw new InterruptedIOException( "internal throw" );
		            // The whole ackBuffer is parsed, so bytes left from an earlier, longer packet
		            // can follow a shorter one.
		            tftpPkt = new TftpPacket( ackBuffer );
		            switch ( tftpPkt.getOpcode() )
		            {
		            case 4: // ACK
		            	// Only the two block-number bytes are compared, against the header run()
		            	// wrote into sendBuffer.
		            	if ( sendBuffer[2] == ackBuffer[2] && sendBuffer[3] == ackBuffer[3] )
		            		return true;
		            	server.logMessage(	"Block Number Mis-match: waiting for " + 
		            						sendBuffer[2] + ":" +
		            						sendBuffer[3] + " remote replied " + 
		            						ackBuffer[2] + ":" + 
		            						ackBuffer[3] );
		            	// A wrong block number is treated like a timeout: it costs one try, and
		            	// the block is sent again.
		            	throw new InterruptedIOException( "internal throw" );
		            case 5: // ERROR
		            	throw new UdpException( "TFTP Error: " + 
		            			tftpPkt.getErrorMsg() +	"(" +
		            			tftpPkt.getErrorCode() + ")" );
		            default:
		            	throw new UdpException( "Unexpected TFTP Packet Type: " + 
		            			tftpPkt.getOpcode() );
		            }
				}
				catch ( InterruptedIOException e )
				{
					if ( --countdown <= 0 )
						return false;
	                server.logMessage( "waitForAck(): re-sending packet." );
					try
					{
						sock.send( sendPkt );
					}
					catch ( java.io.IOException se )
					{
						throw new UdpException( "Socket Error: " + se.getMessage() );
					}
				}
			}
		}
		
		/**
		 *   run()
		 *   
		 *   The meat, where the data will be read and sent.
		 */
		public void run()
		{
			// Only the low 16 bits go into the header, so block numbers on the wire repeat after
			// 65535.
			short blockNumber = 1;  // Initial block number for RRQ
			int printCount = 0;
			boolean error = false;
			
			server.logMessage( "ReadRequestHandler.run() started!" );
			
			server.print( hdl, "Transfering File." );
			// The loop ends after a block shorter than 512 bytes, whose ACK is waited for like the
			// others. A 1000-byte file goes out as blocks of 512 and 488 bytes, a 512-byte one as
			// blocks of 512 and 0 bytes.
			int toSend = 512;
			// An OACK sent from this socket must be acknowledged with ACK 0 before any data.
			try
			{
				if ( oackPkt != null && !waitForAck( oackPkt ) )
				{
					server.sendErrorPacket( remoteAddr, remoteTid, (short) 0 );
					server.print( hdl, "Stopped: No ACK From Remote Host." );
					error = true;
					toSend = 0;
				}
			}
			catch ( UdpException e )
			{
				server.print( hdl, e.getMessage() );
				error = true;
				toSend = 0;
			}
			while ( toSend == 512 )
			{
				DatagramPacket sendPkt = new DatagramPacket( sendBuffer, 1024, remoteAddr, remoteTid );
            	byte[] sendData = sendPkt.getData();
            	int cnt = 0;
            	
            	// Fill in the header...
            	
                sendData = sendPkt.getData();
                
            	// Op code is 2 bytes (DATA)
                sendData[cnt] = (byte) (0);
                cnt++;
                sendData[cnt] = (byte) (3);
                cnt++;
                
                // Block number is 2 bytes
                sendData[cnt] = (byte)(blockNumber >> 8);
                cnt++;
                sendData[cnt] = (byte)(blockNumber & 0xFF);
                cnt++;
            	// Incremented after the header is written, so the header holds this block's
            	// number.
            	blockNumber++;
            	
                try
                {
                	// Read the data from the input stream...
                    toSend = 0;
                    int n;
                    while ( toSend < 512 && ( n = input.read( sendData, cnt + toSend, 512 - toSend ) ) > 0 )
                    	toSend += n;
                    // End of stream becomes an empty block, which ends the loop.
                    if ( toSend < 0 ) 
                    	toSend = 0;
                }
                catch ( IOException e )
                {
                	// Catch any error and pop out.
                	toSend = 0;
                	server.sendErrorPacket( sendPkt.getAddress(), sendPkt.getPort(), (short) 0 );
                	server.print( hdl, "Stopped: File I/O Error." );
                	error = true;
                	break;
                }
                
                // Block number and op code are 4 bytes (included in 'cnt')
                cnt += toSend;
                // Header plus data read, e.g. 4 + 512 = 516 for a full block.
                sendPkt.setLength( cnt );
                
            	
                // Inform any status provider of how many bytes we're sending
                ITftpStatusOutputProvider op = server.outputProvider;
                if ( op != null )
                	op.worked( hdl, toSend );
                
                printCount++;
                
                // Send the packet...
                try
                {
	                server.logMessage( "RRQ.run(): Sending Data Packet." );
                    sock.send( sendPkt );
                }
                catch ( Exception e )
                {
                	server.sendErrorPacket( sendPkt.getAddress(), sendPkt.getPort(), (short) 0 );
                	server.print( hdl, "Stopped: Socket I/O Error." );
                	error = true;
                	break;
                }

                try
                {
                	// Wait for an ACK of every block, the last one too
		                // waitForAck() resends the packet on each timeout, so there is no resend
		                // here.
		                if ( !waitForAck( sendPkt ) )
		                {
		                	server.sendErrorPacket( sendPkt.getAddress(), sendPkt.getPort(), (short) 0 );
		                	server.print( hdl, "Stopped: No ACK From Remote Host." );
		                	error = true;
		                	break;
		                }
                }
                catch ( UdpException e )
                {
                	server.print( hdl, e.getMessage() );
                	error = true;
                	break;
                }
			}
			
			// We sent an entire file without error; so say it's finished. 
			if ( !error )
			{
				server.print( hdl, "Transfer Complete!" );
			}
			
			ITftpStatusOutputProvider op = server.outputProvider;
			if ( op != null )
			{
				op.finish( hdl, true );
			}
			// Close the stream before we remove ourself from the session list...
			try{ input.close(); } catch ( IOException e ) {}
			sock.close();
			// Make sure we remove ourself from the server's in-progress list
			synchronized ( server )
			{
				server.inProgress.remove( key );
			}
		}
	}
	
	/**
	 *   sendOackPacket()
	 *   
	 *   This method is used to send an 'Option Acknowledgement' if they
	 *   were present in a read request.
	 */
    private void sendOackPacket( InetAddress addr, int tid, Map options )
    {
    	// OACK is opcode 6 followed by zero-terminated name/value pairs. The new buffer supplies
    	// the zeros, so each index step skips one extra byte. For tsize=1000 the length is 2 + 6 +
    	// 5 = 13.
    	byte[] buffer = new byte[1024];
    	DatagramPacket pkt = new DatagramPacket( buffer, 1024, addr, tid );
		byte[] data = pkt.getData();
		data[0] = 0;
		data[1] = 6;
		Iterator itr = options.entrySet().iterator();
		int i = 2;
		while ( itr.hasNext() )
		{
			Map.Entry entry = (Map.Entry)itr.next();
			try
			{
				byte[] opt = entry.getKey().toString().getBytes( "US-ASCII" );
				byte[] value = entry.getValue().toString().getBytes( "US-ASCII" );
				System.arraycopy( opt, 0, data, i, opt.length );
				i += opt.length + 1;
				System.arraycopy( value, 0, data, i, value.length );
				i += value.length + 1;
			}
			catch ( UnsupportedEncodingException e )
			{
			}
		}
		pkt.setLength( i );
		try
		{
			// Sent from the handler's socket, so the client's ACK 0 reaches the handler.
			ReadRequestHandler h = (ReadRequestHandler)inProgress.get( addr.getHostAddress() + "/" + tid );
			h.oackPkt = pkt;
			h.sock.send( pkt );
		}
		catch ( Exception e )
		{
		}    	
    }
	
    /**
     *   sendErrorPacket()
     *   
     *   This method is used to send an ERROR packet to the specified host/port
     *   
     *   @param addr  Address to send to
     *   @param tid   TID/Port to send to 
     *   @param errorCode  The error code
     */
    private void sendErrorPacket( InetAddress addr, int tid, short errorCode )
	{
		// Layout: opcode 5, a two-byte error code, the description, then one zero byte.
		byte[] buffer = new byte[1024];
		DatagramPacket pkt = new DatagramPacket( buffer, 1024, addr, tid );
		byte[] data = pkt.getData();
		
		int i = 0;
		// Op code (ERROR)
		data[i] = 0; i++;
		data[i] = 5; i++;
        
		// Error code
		data[i] = (byte)(errorCode >> 8); i++;
		data[i] = (byte)(errorCode & 0xFF); i++;
		
		// Error description
		byte[] desc = TFTP.ERROR_DESC[errorCode].getBytes();
		for ( int j=0; j<desc.length; j++ )
		{
			data[i] = desc[j];
			i++;
		}
		data[i] = 0;
		i++;
		
		pkt.setLength( i );
		
		try
		{
			DatagramSocket s = new DatagramSocket();
			try
			{
				s.send( pkt );
			}
			finally
			{
				s.close();
			}
		}
		catch ( Exception e )
		{
		}
	}
    
    /**
     *   startReadSession()
     *   
     *   This Method starts a new RRQ session if one is not already active.
     */
    private synchronized void startReadSession( byte[] pktData, InetAddress addr, int tid )
    {
		// Synchronized, so two requests from the same host and port cannot both pass the
		// in-progress check.
		TftpPacket packet;
		
		// Try creating a packet object.  If the packet cannot be parsed, it will
		// throw an illegal argument exception, which we will catch and send an error
		// packet for.
		try
		{
			packet = new TftpPacket( pktData );
		}
		catch ( Exception e )
		{
			sendErrorPacket( addr, tid, (short) 1 );
			return;
		}
        
        // For now, we don't acknowledge any options except 'tsize'
        boolean wantsTsize = false;
        // Only the presence of 'tsize' matters; the client's value is not used.
        Iterator itr = packet.getOptions().entrySet().iterator();
        while ( itr.hasNext() )
		{
			Map.Entry entry = (Map.Entry)itr.next();
			if ( entry.getKey().toString().equals( "tsize" ) )
				wantsTsize = true;
		}
        
        String key = addr.getHostAddress() + "/" + tid;
        
		// Host address plus client port identify a session. A repeat RRQ while its handler is
		// alive is dropped; an entry left by a finished handler is cleared.
		if ( inProgress.containsKey( key ) )
		{
			Thread old = (Thread)inProgress.get( key );
			if ( old.isAlive() )
				return;
			else
				inProgress.remove( key );
		}
		
		String client = "Remote Host: " + addr.getHostAddress();
        
        Object outHdl = null;
        
        try
        {
	        // Make sure we have actually the file, so that
	        // we can error immediately if not.  We need to
	        // query for number of available bytes anyway
	        // for the 'tsize' option
	        InputStream stream = getInputStreamProvider().getInputStream( packet.getFilename() );
	        // available() stands in for the file size. When it returns 0, no OACK is sent even if
	        // tsize was asked for.
	        int available = stream.available();
	        HashMap map = null;
	        if ( available > 0 && wantsTsize )
	        {
		        map = new HashMap();
		        map.put( "tsize", new Integer( available ).toString() );
	        }
	        
	        if ( outputProvider != null )
	        		outHdl = outputProvider.start( client, packet.getFilename(), available );
	        else
	        	outHdl = new Object();
	        // Registered before start(), so the handler's removal when it ends always comes after
	        // this put.
	        Thread t = new ReadRequestHandler( this, outHdl, addr, tid, stream );
			inProgress.put( key, t );
			// The OACK goes out from the handler's socket before the handler starts.
			// tsize is the only option ever acknowledged.
			if ( map != null )
				sendOackPacket( addr, tid, map );
	    	t.setDaemon( true );
	    	t.start();
        }
        catch ( FileNotFoundException e )
        {
        	if ( outputProvider != null )
        	{
        		// If the handler's socket failed after start() was already reported, that handle
        		// is reused instead of starting a second session.
        		if ( outHdl == null )
        			outHdl = outputProvider.start( client, packet.getFilename(), 0 );
        		print( outHdl, "ERROR: File not found." );
        		outputProvider.finish( outHdl, true );
        	}
        	// Code 1 is sent for both a missing and an unreadable file.
        	sendErrorPacket( addr, tid, (short) 1 );
        }
        catch ( java.io.IOException e )
        {
        	if ( outputProvider != null )
        	{
        		if ( outHdl == null )
        			outHdl = outputProvider.start( client, packet.getFilename(), 0 );
        		print( outHdl, "ERROR: Unable to read from file." );
        		outputProvider.finish( outHdl, true );
        	}
        	sendErrorPacket( addr, tid, (short) 1 );
        }
    }
	
    /**
     *   handlePacket()
     *   
     *   This method is called from the 'main' thread (the one waiting
     *   for clients) when we receive a packet.
     */
    protected void handlePacket( DatagramPacket pkt )
    {
		// Setup stuff
		byte[] pktData = pkt.getData();
		int tid = pkt.getPort();
		InetAddress addr = pkt.getAddress();
		
		// If the input stream provider is null, then
		// we cannot run; tell the client with an error packet.
		if ( getInputStreamProvider() == null )
		{
			// No provider means no file can be served, so every packet gets error 0.
			sendErrorPacket( addr, tid, (short) 0 );
			return;
		}
		
        // The opcode is read from byte 1, so at least two bytes are needed.
        if ( pktData.length < 2 )
        {
        	sendErrorPacket( addr, tid, (short) 0 );
        	return;
        }
        
        // Only RRQs start work. WRQ gets error 2, other known opcodes get error 0, and unknown
        // ones get no reply.
        int opcode = pktData[1];
	    switch ( opcode )
		{
	    case 1: // RRQ
	    	logMessage( "OPCODE_RRQ: "+addr);
	        logMessage( "handlePacket(): Got a Read Reqeuest from "+addr+", port "+tid);
	    	startReadSession( pktData, addr, tid );
	    	break;
	    case 2: // WRQ
	    	logMessage( "OPCODE_WRQ: "+addr);
	    	// For now, we don't support WRITE operations.
	    	sendErrorPacket( addr, tid, (short) 2 );
	    	break;
		case 3: // DATA
			logMessage( "OPCODE_DATA: "+addr);
			// We should never receive a data packet on the server's
			// main port; in-progress sessions use their own ports.
			sendErrorPacket( addr, tid, (short) 0 );
			break;
		case 4: // ACK
			logMessage( "OPCODE_ACK: "+addr);
			// We should never receive an ACK from a remote end,
			// except in the case of in-progress RRQ against us.
			// but in that case this is a different port (as the ReadRequestHandler
			// waits for these packets).
			sendErrorPacket( addr, tid, (short) 0 );
			break;
		case 5: // ERROR
			logMessage( "OPCODE_ERROR: "+addr);
			// This is the same explanation as for ACK packets.
			sendErrorPacket( addr, tid, (short) 0 );
			break;
		default:
			// This packet contains an illegal opcode; it is ignored.
			break;
		}
    }

    public void addOutputProvider( ITftpStatusOutputProvider op )
    {
    	// Replaces any earlier provider.
    	outputProvider = op;
    }
    
    public boolean removeOutputProvider( ITftpStatusOutputProvider op )
    {
    	// The result tells whether op was the provider registered.
    	boolean ret = true;
    	if ( outputProvider != op )
    		ret = false;
    	else
    		outputProvider = null;
    	return ret;
    }
    
	public TftpServer( int port )
	throws SocketException, SecurityException
	{
		super( port );
	}
	
	public TftpServer()
	throws SocketException, SecurityException
	{
		// Use the default TFTP port
		super( 69 );
	}
	
	public synchronized void setInputStreamProvider( ITftpInputStreamProvider _input )
	{
		// A null argument is ignored, so once set the provider can be replaced but never cleared.
		if ( _input != null )
			streamProvider = _input;
	}
	
	protected synchronized ITftpInputStreamProvider getInputStreamProvider()
	{
		return streamProvider;
	}
}
