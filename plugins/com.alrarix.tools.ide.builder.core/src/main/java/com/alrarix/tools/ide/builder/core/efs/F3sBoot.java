/*
 * Mutable record for the boot structure, which EfsReader fills field by field in declaration order
 * right after the unit record. sig is an 8-byte array, and root is a nested extent pointer that
 * the reader fills in place. align_pow2 sets the padding the reader skips after each directory
 * entry name. toString prints one field per line, with status shown as unsigned hex.
 */
package com.alrarix.tools.ide.builder.core.efs;

public class F3sBoot
{
	short 	status;
	short		struct_size;
	byte[] 	sig = new byte[ 8 ];
	byte		rev_major;
	byte		rev_minor;
	short		unit_index;
	short		unit_total;
	short		unit_spare;
	short		align_pow2;
	short		xip_pow2;
	F3sExtptr	root = new F3sExtptr();
	
	public String toString()
	{
		StringBuffer output = new StringBuffer();
		
		output.append( "  F3sBoot:\n" );
		// The mask stops sign extension, so a status of (short)-1 prints as "ffff" rather than
		// "ffffffff".
		output.append( "     status: 0x" + Integer.toHexString( status & 0xFFFF ) + "\n" );
		output.append( "     struct_size: " + struct_size + "\n");
		// The signature bytes are decoded with the platform default charset.
		output.append( "     sig: " + new String( sig ) + "\n");
		output.append( "     rev_major: " + rev_major + "\n");
		output.append( "     rev_minor: " + rev_minor + "\n");
		output.append( "     unit_index: " + unit_index + "\n");
		output.append( "     unit_total: " + unit_total + "\n");
		output.append( "     unit_spare: " + unit_spare + "\n");
		output.append( "     align_pow2: " + align_pow2 + "\n");
		output.append( "     xip_pow2: " + xip_pow2 + "\n");
		output.append( "     root.logi_unit: " + root.logi_unit + "\n");
		output.append( "     root.index: " + root.index + "\n");
		
		return output.toString();
	}
}
