/*
 * Reads a gcov notes or data stream as 32-bit words. The constructor consumes the header in order
 * (magic, version, then timestamp) and fixes the byte order from the magic before anything else is
 * decoded. readRecord then returns one GcovRecord per call, each carrying that byte order, until
 * the stream runs out.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class GcovInput_3_4 extends GcovIO {

	private InputStream input;
	public final static byte[] GCOV_VERSION = new byte[0];
	public final static byte[] GCOV_MAGIC = new byte[0];

	private final byte[] version;

	private final long timestamp;

    public GcovInput_3_4(InputStream input, byte[] expected_magic) throws IOException {
		this.input = new BufferedInputStream(input);
		byte[] magic;
		magic = read_words(1);
		try {
			// check_magic returns false for a match as stored and true for a byte-reversed match,
			// so the flag reads as little-endian; any other magic closes the caller's stream and
			// throws.
			setLittleEndian(check_magic(magic,expected_magic));
		} catch (IOException e) {
			input.close();
			throw e;
		}
		version = read_words(1);
		// Version bytes are brought into big-endian order, so callers see one layout for either
		// file byte order.
		if (isLittleEndian())
			for (int i = 0; i < version.length / 2; i++) {
				byte tmp = version[i];
				version[i] = version[version.length-i-1];
				version[version.length-i-1] = tmp;
			}
		timestamp = readUnsigned();
    }

    public byte[] getGCCVersion() {
        return version;
    }
	public long getTimeStamp(){
		return timestamp;
	}
	
    private boolean check_magic(byte[] magic, byte[] expected) throws IOException {
		if (Arrays.equals(magic, expected))
			return false;
			
		for (int i = 0; i < magic.length / 2; i++) {
			byte tmp = magic[i];
			magic[i] = magic[magic.length-i-1];
			magic[magic.length-i-1] = tmp;
		}
		if (Arrays.equals(magic, expected))
			return true;
		throw new IOException("magic sigature does not match");
    }

	private byte[] read_words(int length)
	throws
		IOException
	{
		if (length < 0 || length > Integer.MAX_VALUE / GCOV_WORD_SIZE)
			throw new IOException("record length out of range");
		int size = length * GCOV_WORD_SIZE;
		// The buffer grows with the data actually read instead of trusting the declared size: 5000
		// words (20000 bytes) fill 8192, then 16384, then 20000 bytes.
		byte result[] = new byte[Math.min(size, 8192)];
		int n = 0;
		while (n < size) {
			if (n == result.length)
				result = Arrays.copyOf(result, (int)Math.min(size, 2L * result.length));
			readFully(result, n, result.length - n);
			n = result.length;
		}
		return result;
	}		
	
	private long readTag() 
	throws
		IOException
	{
		byte bytes[] = read_words(1);
		if (isLittleEndian())
			return ((bytes[3]&0xFFL)<<24)+((bytes[2]&0xFFL)<<16)+((bytes[1]&0xFFL)<<8)+(bytes[0]&0xFFL);
		
		return ((bytes[0]&0xFFL)<<24)+((bytes[1]&0xFFL)<<16)+((bytes[2]&0xFFL)<<8)+(bytes[3]&0xFFL);
	}

	private final void readFully(byte b[], int off, int len)	throws IOException
	    {
	    int n = 0;

		if (len < 0)
		    throw new IndexOutOfBoundsException();
		while (n < len) {
		    int count = input.read(b, off + n, len - n);
		    if (count < 0)
				throw new EOFException();
		    n += count;
		}
	    }	
	
	/**
	 * Reads one word in the file's byte order as an unsigned 32-bit value.
	 */
	private long readUnsigned()
	throws IOException
	{
		byte bytes[] = convertFromFile(read_words(1),isLittleEndian());		
		return ((bytes[0]&0xFFL)<<24)+((bytes[1]&0xFFL)<<16)+((bytes[2]&0xFFL)<<8)+(bytes[3]&0xFFL);
	}

	public GcovIO.GcovRecord readRecord() 
	throws
		IOException
	{
		try {
			long tag = readTag();
			long length = readUnsigned();
			// Caps the word count so the byte size still fits in an int.
			if (length > Integer.MAX_VALUE / GCOV_WORD_SIZE)
				throw new IOException("record length out of range");
			byte[] data = read_words((int)length);
			return new GcovIO.GcovRecord(tag,data,isLittleEndian());
		} catch (EOFException e) {
			return null;
		}
		
	}

	public void close() throws IOException {
		this.input.close();
	}

}
