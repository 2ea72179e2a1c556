package com.alrarix.tools.ide.tftp.internal.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 *   This class represents a packet of the TFTP RFCs.
 *   
 */
public class TftpPacket
{
	//  The opcode of this packet (defaults to ERROR)
	int opcode = 5;
	
	// The error code (if opcode = ERROR)
	int errorCode = 0;
	
	// The block number
	int blockNumber = 0;
	
	// Filename (for RRQ or WRQ opcodes)
	String filename = "";
	
	// Error description (if opcode = ERROR)
	String errorMsg = "Not a TFTP Packet.";
	
	// The TFTP 'mode'
	String mode = "octet";
	
	// Any options parsed for this packet
	Map options = new HashMap();
	
	// Any leftover payload, generally DATA packets
	byte[] payload = new byte[0];
	
	/**
	 *  Constructor
	 *  
	 *  Takes a datagram packet buffer and parses the data therein
	 */
	public TftpPacket( byte[] data )
	throws IllegalArgumentException
	{
		// TFTP Packets need at least 4 bytes
		if ( data == null ) throw new IllegalArgumentException( "Not a TFTP Packet." );
		// Four bytes is the smallest header: two opcode bytes plus two for the block number or
		// error code.
		if ( data.length < 4 ) throw new IllegalArgumentException( "Not a TFTP Packet." );
		try
		{
			// Only the low opcode byte is read. An unknown opcode is kept as read, and the default
			// error message stays.
			opcode = (int)data[1];
			switch ( opcode )
			{
			case 1: // RRQ
			case 2: // WRQ
				parseRequestPacket( data );
				break;
			case 3: // DATA
				parseDataPacket( data );
				break;
			case 4: // ACK
				parseAckPacket( data );
				break;
			case 5: // ERROR
				parseErrorPacket( data );
				break;
			default:
				break; // Packet is no good..
			}
		}
		catch ( java.lang.ArrayIndexOutOfBoundsException e )
		{
			// 	Packet must be too short...
			throw new IllegalArgumentException( "Not a TFTP Packet." );
		}
	}

	/**
	 *   extractString()
	 *   
	 *   This method uses the start location and buffer to parse
	 *   out a null-delimited string. 
	 */
	private String extractString( byte[] data, int offset )
	{
		StringBuffer buffer = new StringBuffer();
		// An unterminated string runs off the array and throws ArrayIndexOutOfBoundsException. The
		// constructor turns that into "Not a TFTP Packet."
		while ( data[offset] != 0 ) {
			// Masked, so a byte of 0x80 or more is not sign-extended, e.g. 0xE9 becomes U+00E9.
			buffer.append((char)(data[offset] & 0xff));
			offset++;
		}
		return buffer.toString();
	}
	
	/**
	 *   parseRequestPacket()
	 *   
	 *   This method parses out the filename and options, and is 
	 *   used for both READ and WRITE requests (as they are the 
	 *   same format)
	 */
	private void parseRequestPacket( byte[] data )
	{
		// Requests carry no block number, so the filename starts right after the two opcode bytes.
		int i = 2;
		
		StringBuffer buffer = new StringBuffer();
        
        filename = extractString( data, i );
        // Skip the string and its zero terminator. One char was taken per byte, so length() equals
        // the byte count.
        i += filename.length() + 1;
        // The name's bytes are read as the platform names its files, so that the name finds the
        // file, e.g. the UTF-8 bytes 0xC3 0xA9 become U+00E9.
        filename = new String( filename.getBytes( StandardCharsets.ISO_8859_1 ), Charset.defaultCharset() );
        
        mode = extractString( data, i );
        i += mode.length() + 1;
        
        //
        // Next comes any options that the client has chosen,
        // at the end of the read/write request.
        //
        try 
        {
	        // This runs to the end of the array, not to the received length. Zero padding then
	        // yields empty names, which are not stored.
	        while ( i < data.length )
	        {
	        	// Extract the option name
	            String opt = extractString( data, i );
	            i += opt.length() + 1;
	            
	            // Extract the value
	            String value = extractString( data, i );
	            i += value.length() + 1;
	            
	            // Add this option to the map
	            if ( !opt.equals( "" ) )
	            	options.put( opt, value );
	        }
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
        	// Badly formatted options are dropped
        }
        
	}
	
	/**
	 *   parseAckPacket()
	 *   
	 *   This method takes a datagram packet, and parses an ACK.
	 *   Note this must be called when the packet is of type ACK.
	 *   Redundant verification is not done for performance reasons.
	 */
	private void parseAckPacket( byte[] data )
	{
		// The block number is big-endian in bytes 2 and 3.
		blockNumber = (int)(((data[2] & 0xff) << 8) | (data[3] & 0xff));
	}
	
	/**
	 *   parseDataPacket()
	 *   
	 *   This method will parse out the payload and block number of a
	 *   data packet.  Note the packet type must be DATA.  This is
	 *   for performance reasons, and redundant verification is not
	 *   done per packet.
	 */
	private void parseDataPacket( byte[] data )
	{
		blockNumber = (int)(((data[2] & 0xff) << 8) | (data[3] & 0xff));
        // The payload is the whole rest of the array, so its size follows the array passed in. A
        // 1024-byte buffer gives 1020 bytes.
        payload = new byte[data.length - 4];
        System.arraycopy( data, 4, payload, 0, data.length - 4 );
	}
	
	/**
	 *  parseErrorPacket()
	 *  
	 *  This method parses an error packet.  Note that packet type must
	 *  be ERROR (redundant check not done for performance optimization)
	 */
	private void parseErrorPacket( byte[] data )
	{
		errorCode = (int)((data[2] << 8) | data[3]);
        int i = 4;
        // The message starts after the opcode and the error code.
        errorMsg = extractString( data, i );
	}
	
	/**
	 *   getFilename()
	 *   
	 *   Return the filename of this packet.
	 */
	public String getFilename()
	{
		return filename;
	}
	
	
	/**
	 *   getMode()
	 *   
	 *   Return the TFTP mode of this packet
	 */
	public String getMode()
	{
		return mode;
	}
	
	/**
	 *   getOpcode()
	 *   
	 *   Return the opcode of this packet
	 */
	public int getOpcode()
	{
		return opcode;
	}
	
	/**
	 *   getErrorCode()
	 *   
	 *   Return the error code, if this packet is an ERROR packet.   
	 */
	public int getErrorCode()
	{
		return errorCode;
	}
	
	/**
	 *   getErrorMsg()
	 *   
	 *   Returns the error message
	 */
	public String getErrorMsg()
	{
		return errorMsg;
	}
	
	/**
	 *   getOptions()
	 *   
	 *   Returns any options for this message
	 *   
	 *   @return Map The options
	 */
	public Map getOptions()
	{
		return options;
	}
	
	/**
	 *   getPayload()
	 *   
	 *   Returns the data payload, if this is a data packet.
	 */
	public byte[] getPayload()
	{
		return payload;
	}
}
