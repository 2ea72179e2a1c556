/*
 * Mutable record for one directory entry, which EfsReader fills in declaration order: header
 * shorts, the first extent pointer, the move and name-length bytes, the name bytes, then a nested
 * stat record. toString renders these on a few lines, then appends the stat's text.
 */
package com.alrarix.tools.ide.builder.core.efs;

public class F3sDirent
{
	short status;
	short struct_size;
	F3sExtptr first = new F3sExtptr();
	byte  moves;
	byte  namelen;
	short reserve;
	byte[] name; // variable length, size is dictated by namelen +
	             // align_pow2 alignment
	F3sStat stat = new F3sStat();
    
	public String toString()
	{
		StringBuffer output = new StringBuffer();
		
		output.append( "  F3sDirent:\n" );
		output.append( "     status: 0x" + Integer.toHexString( status  & 0xFFFF ) + ", " );
		output.append( "struct_size: " + struct_size + "\n");
		output.append( "     first.logi_unit: " + first.logi_unit + ", " );
		output.append( "first.index: " + first.index + "\n");
		output.append( "     moves: " + moves + "\n");
		// namelen prints as a signed byte, so a 200-byte name shows -56 here even though the name
		// array holds 200 bytes.
		output.append( "     namelen: " + namelen + ", ");
		// Throws NullPointerException if name was never set. The bytes are decoded with the
		// platform default charset.
		output.append( "name: " + new String( name ) + "\n" );
		output.append( stat.toString() );
		
		return output.toString();
	}
}
