/*
 * Mutable record for the unit header, the first structure EfsReader reads. Its endian byte decides
 * the byte order for everything that follows, and boot is a nested extent pointer that the reader
 * fills in place. toString prints one field per line but leaves out reserve.
 */
package com.alrarix.tools.ide.builder.core.efs;

public class F3sUnit
{
	short status;
	short struct_size;
	/**
	 * EfsReader selects setEndian(true) when this byte is 'L' and false for any other value.
	 */
	byte endian;
	byte age;
	short logi;
	short unit_pow2;
	short reserve;
	int erase_count;
	F3sExtptr boot = new F3sExtptr();
    
	public String toString()
	{
		StringBuffer output = new StringBuffer();
		
		output.append( "  F3sUnit:\n" );
		output.append( "     status: 0x" + Integer.toHexString( status & 0xFFFF ) + "\n" );
		output.append( "     struct_size: " + struct_size + "\n");
		// Printed as a number, so an 'L' marker appears as 76.
		output.append( "     endian: " + endian + "\n");
		output.append( "     age: " + age + "\n");
		output.append( "     logi: " + logi + "\n");
		output.append( "     unit_pow2: " + unit_pow2 + "\n");
		output.append( "     erase_count: " + erase_count + "\n");
		output.append( "     boot.logi_unit: " + boot.logi_unit + "\n");
		output.append( "     boot.index: " + boot.index + "\n");
		
		return output.toString();
	}
}
