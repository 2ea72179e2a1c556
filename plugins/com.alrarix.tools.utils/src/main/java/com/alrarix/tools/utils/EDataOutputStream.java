/*
 * Writes values through the inherited big-endian writeShort, writeInt and writeLong. In
 * little-endian mode it first reverses the value's bytes, so the big-endian writer puts them out
 * in little-endian order.
 */
package com.alrarix.tools.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EDataOutputStream extends DataOutputStream {

	private boolean isle;
	
	public EDataOutputStream( final OutputStream out )
	{
		super(out);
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
	
	
	
	public void writeShortE(int val) throws IOException 
	{
		if( isle )
		{
	    	short[] tmp =  new short[2] ;
	    	tmp[0] = (short)( val & 0x00ff );
	    	tmp[1] = (short)( ( val >> 8 ) & 0x00ff );
	    	// For example, 0x1234 becomes 0x3412, and writeShort then writes 0x34 0x12; bits above
	    	// the low 16 of val are dropped.
	    	val = ( tmp[0] << 8 ) + tmp[1];
		}
		
		
		super.writeShort(val);
	}
	
	public void writeIntE(int val) throws IOException 
	{
		if( isle )
		{
	    	short[] tmp =  new short[4] ;
	    	tmp[0] = (short)( val & 0x00ff );
	    	tmp[1] = (short)( ( (  val >> 8 ) & 0x00ff ) );
	    	tmp[2] = (short)( ( (  val >> 16 ) & 0x00ff ) );
	    	tmp[3] = (short)( ( (  val >> 24 ) & 0x00ff ) );
	    	// For example, 0x000000FF becomes 0xFF000000; the top byte shifts into the sign bit,
	    	// and the int sum still keeps the intended bit pattern.
	    	val =  ( tmp[0] << 24 )+ ( tmp[1] << 16 ) +( tmp[2] << 8 ) + tmp[3] ;
		}
		
		super.writeInt(val);
	}
	
	public void writeLongE(long val) throws IOException 
	{
		if( isle )
		{
	    	// Elements are long, so shifts of up to 56 stay 64-bit; the short casts keep each
	    	// 0..255 byte value unchanged.
	    	long[] tmp =  new long[8] ;
	    	tmp[0] = (short)( val & 0x00ffL );
	    	tmp[1] = (short)( ( (  val >> 8 ) & 0x00ffL ) );
	    	tmp[2] = (short)( ( (  val >> 16 ) & 0x00ffL ) );
	    	tmp[3] = (short)( ( (  val >> 24 ) & 0x00ffL ) );
	    	tmp[4] = (short)( ( (  val >> 32 ) & 0x00ffL ) );
	    	tmp[5] = (short)( ( (  val >> 40 ) & 0x00ffL ) );
	    	tmp[6] = (short)( ( (  val >> 48 ) & 0x00ffL ) );
	    	tmp[7] = (short)( ( (  val >> 56 ) & 0x00ffL ) );
	    	val =  ( tmp[0] << 56 )+ ( tmp[1] << 48 ) +( tmp[2] << 40 ) + ( tmp[3] << 32 ) + ( tmp[4] << 24 ) + ( tmp[5] << 16 ) +( tmp[6] << 8 ) + tmp[7] ;
		}
		
		super.writeLong(val);
	}

}
