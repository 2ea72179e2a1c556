/*
 * Mutable record for the stat block that follows each directory entry name, read by EfsReader as
 * two shorts and five ints in declaration order. toString prints them on one line, with status and
 * mode in hex.
 */
package com.alrarix.tools.ide.builder.core.efs;

public class F3sStat
{
	short status;
	short struct_size;
	int uid;
	int gid;
	int mtime;
	int ctime;
	int mode;
    
	public String toString() 
	{
		StringBuffer output = new StringBuffer();
		
		output.append( "  F3sStat:\n" );
		// The mask keeps a negative status at four hex digits, so (short)-1 prints as "ffff".
		output.append( "     status: 0x" + Integer.toHexString( status & 0xFFFF ) + ", " );
		output.append( " struct_size: " + struct_size + ", ");
		output.append( " uid: " + uid + ", ");
		output.append( " gid: " + gid + ", ");
		output.append( " mtime: " + mtime + ", ");
		output.append( " ctime: " + ctime + ", ");
		// mode is not masked, so a negative value prints as eight hex digits in two's complement.
		output.append( " mode: 0x" + Integer.toHexString( mode ) + "\n");
		
		return output.toString();
	}
}
