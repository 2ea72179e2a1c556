/*
 * Reads integers and strings from a gcov stream in which numbers are little-endian with the sign
 * kept in the top bit of the last byte. getGcovInput peeks at the first word and returns
 * GcovInput_3_3 for one magic value, or this class with its zero-terminated strings otherwise.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class GcovInput extends BufferedInputStream {

	protected GcovInput(InputStream input) 
	{
		super(input);
	}
	
	public static GcovInput getGcovInput(InputStream input)
	throws
		IOException
	{
		byte magic[] = new byte[4];
		BufferedInputStream binput = new BufferedInputStream(input);
		
		// mark and reset put the magic back, so the returned reader still starts at the first
		// byte.
		binput.mark(10);
		if (binput.read(magic) != magic.length)
			throw new EOFException();
		binput.reset();
		if(-123==convertToNumber(magic)){
			return new GcovInput_3_3(binput);
		} else {
			return new GcovInput(binput);
		}

	}
	
	public BigInteger readBigNum(int nbytes)
	throws
		IOException
	{
		byte[] bytes;
		int signum;
		
		bytes = new byte[nbytes];
		if (read(bytes) != bytes.length)
			throw new EOFException();
		// Sign-magnitude: 05 00 00 80 gives signum -1 and magnitude 5 after masking and reversal,
		// so -5.
		signum = (bytes[bytes.length-1] & 0x80) == 0x80 ? -1 : 1;
		bytes[bytes.length-1] &= 0x7f;
		
		for (int i = 0; i < bytes.length / 2; i++) {
			byte tmp = bytes[i];
			bytes[i] = bytes[bytes.length-i-1];
			bytes[bytes.length-i-1] = tmp;
		}
		
		return new BigInteger(signum, bytes);
	}

	public int readNum(int nbytes)
	throws
		IOException
	{
		byte[] bytes;
		
		bytes = new byte[nbytes];
		if (read(bytes) != bytes.length)
			throw new EOFException();
		return convertToNumber(bytes);
	}
	protected static int convertToNumber(byte[] bytes){

		int value = 0;
		// 01 00 00 80 builds 1 from the last byte down with the sign bit masked off, and the sign
		// bit then makes it -1.
		for (int i = bytes.length-1; i >= 0; i--)
			value = value * 256 +
					(bytes[i] & (i == bytes.length-1 ? 0x7f : 0xff));
		if ((bytes[bytes.length-1] & 0x80) == 0x80 && value > 0)
			value = -value;
		return value;
	}
	
	public String readString() 
	throws
		IOException
	{
		int c, i;
		byte[] strBuf;
		String str;
		
		strBuf = new byte[512];
		for (i = 0; i < strBuf.length; i++) {
			strBuf[i] = (byte)(c = read());
			if (c == -1)
				throw new EOFException();
			if (c == 0)
				break;
		}
		str = new String(strBuf, 0, i);
		
		// Consumes padding so text plus terminator plus skip is a multiple of four: abcde takes 5
		// + 1 + 2 = 8 bytes.
		skip(3 - (i & 0x3));
		return str;
	}

}
