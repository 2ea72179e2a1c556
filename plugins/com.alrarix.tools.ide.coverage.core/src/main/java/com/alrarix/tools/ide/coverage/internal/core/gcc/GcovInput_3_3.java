/*
 * Overrides readString for the variant getGcovInput selects, where a string is a -1 delimiter
 * word, a byte length, the bytes, padding and another -1 word; any mismatch or short read throws
 * IOException.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.io.IOException;
import java.io.InputStream;

public class GcovInput_3_3 extends GcovInput {

	public GcovInput_3_3(InputStream input) {
		super(input);
	}

	@Override
	public String readString() 
	throws
		IOException
	{
		int length;
		int occupatedSpace;
		byte[] bytes;

		if (-1 != readNum(4)) 
			throw new IOException("Broken file: no preceeding delimiter");
		
		length = readNum(4);
		if (length < 0 || length > Integer.MAX_VALUE - 8)
			throw new IOException("Broken file: invalid length");
		// Length 5 gives 8, leaving 3 padding bytes; length 4 also gives 8, so at least one
		// padding byte always follows.
		occupatedSpace = (((length+1-1)/4+1)*4);
				
		bytes = new byte[length];
		if ( length != read(bytes,0,length))
			throw new IOException("Broken file: truncated");
		occupatedSpace -= length;
		if (occupatedSpace != skip(occupatedSpace))
			throw new IOException("Broken file: truncated");
		if (-1 != readNum(4))
			throw new IOException("Broken file: no succeeding delimiter");
		return new String(bytes);
	}
}
