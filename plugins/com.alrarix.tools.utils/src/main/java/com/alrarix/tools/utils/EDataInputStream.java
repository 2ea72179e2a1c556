/*
 * Adds reads, each ending in E, whose byte order follows a flag. The flag defaults to big-endian,
 * which matches the inherited reads, and setLittleEndian switches it. Each read uses readFully, so
 * a stream that ends early throws EOFException rather than returning partial data.
 */
package com.alrarix.tools.utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class EDataInputStream extends DataInputStream {
	/**
	 * Stays false until it is set, so the E reads match the inherited big-endian methods.
	 */
	private boolean isle;
	public EDataInputStream( final InputStream in ) 
	{
		super(in);
	}
	
	public void setLittleEndian( final boolean le )
	{
		isle = le;
	}

	/**
	 * Same as {@link #setLittleEndian(boolean)}: true selects little-endian.
	 */
	public void setEndian( final boolean le )
	{
		setLittleEndian(le);
	}
	
	
	public short readShortE() throws IOException 
	{
    	byte[] val = new byte[2];
    	readFully( val);
    	if( isle )
    	{
    		// The 0xff mask stops negative bytes from sign-extending. For example, bytes 0x34 0x12
    		// read little-endian give 0x1234, and the short cast makes 0xFF 0xFF read as -1.
    		return (short)( (( val[1] & 0xff ) << 8) + ( val[0] & 0xff) ); 
    	}
    	else
    	{
    		return (short)( (( val[0] & 0xff ) << 8) + ( val[1] & 0xff) ); 
    	}

	}
	
	
	public int readUnsignedShortE() throws IOException 
	{
    	short[] tmp =  new short[2] ;
    	byte[] val = new byte[2];
    	readFully( val);
    	// Masking keeps each byte in 0..255, so the result falls in 0..65535; for example,
    	// big-endian 0xFF 0xFE gives 65534.
    	tmp[0] = (short)( val[0] & 0xff);
    	tmp[1] = (short)( val[1] & 0xff);
    	
    	if( isle )
    	{
    		return (tmp[1] << 8) + tmp[0]; 
    	}
    	else
    	{
    		return (tmp[0] << 8) + tmp[1]; 
    	}

	}	
	
	public int readIntE() throws IOException 
	{
    	byte[] val = new byte[4];
    	readFully( val);
    	
    	if( isle )
    	{
    		// A top byte of 0x80 or more shifts into the sign bit, so the int result is signed.
    		return  ( (( val[3] & 0xff ) << 24) + ((val[2] & 0xff ) << 16) + ((val[1] & 0xff ) << 8) + ( val[0] & 0xff) );
    	}
    	else
    	{
    		return  ( (( val[0] & 0xff ) << 24) + ((val[1] & 0xff ) << 16) + ((val[2] & 0xff ) << 8) + ( val[3] & 0xff) );
    	}

	}
	
	public long readUnsignedIntE() throws IOException 
	{
    	short[] tmp =  new short[4] ;
    	byte[] val = new byte[4];
    	readFully( val);
    	tmp[0] = (short)( val[0] & 0xff);
    	tmp[1] = (short)( val[1] & 0xff);
    	tmp[2] = (short)( val[2] & 0xff);
    	tmp[3] = (short)( val[3] & 0xff);
    	
    	if( isle )
    	{
    		// The casts to long come before the shifts, so a top byte of 0xFF adds 4278190080 and
    		// the result stays within 0..4294967295.
    		return ( ((long)tmp[3] << 24) + ((long)tmp[2] << 16) + ((long)tmp[1] << 8) + tmp[0] ); 
    	}
    	else
    	{
    		return ( ((long)tmp[0] << 24) + ((long)tmp[1] << 16) + ((long)tmp[2] << 8) + tmp[3] ); 
    	}

	}
	
	public long readLongE() throws IOException 
	{
    	byte[] bytes = new byte[8];
    	long result = 0;
    	int shift = 0;
    	
    	readFully( bytes);
    	
    	if( isle )
    	{
    		// In little-endian order, byte i lands at bit 8*i; the 0xffL mask makes the shift
    		// 64-bit.
    		for( int i = 7; i >= 0; i-- )
    		{
    			shift = i * 8;
    			result += ( bytes[i] & 0xffL ) << shift; 
    		}
    	}
    	else
    	{
    		for( int i = 0; i <= 7; i++ )
    		{
    			shift = (7 - i) * 8;
    			result += ( bytes[i] & 0xffL ) << shift; 
    		}
    	}
  
	
		return result ;
	}
	
	
	public BigInteger readUnsignedBigNum(int nbytes) throws IOException
	{
		byte[] bytes = new byte[nbytes];
		
		super.readFully(bytes);
	
		byte tmp = 0;
		
		if (isle) {
			// Reverses the bytes in place in length/2 swaps, leaving the middle byte of an odd
			// length where it is. For example, little-endian 0x01 0x00 becomes 0x00 0x01, which is
			// 1.
			for (int i = 0; i < bytes.length / 2; i++)
			{
				tmp = bytes[i];
				bytes[i] = bytes[bytes.length - i - 1];
				bytes[bytes.length - i - 1] = tmp;
			}
		}
		
		// Signum 1 reads the bytes as a non-negative big-endian magnitude; zero bytes give zero.
		return new BigInteger(1, bytes);
	}
	

}
