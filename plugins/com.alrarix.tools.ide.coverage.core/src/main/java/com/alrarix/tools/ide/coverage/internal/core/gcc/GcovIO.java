/*
 * Reads and writes the 32-bit words of gcov records. GcovRecord holds one record's tag and byte
 * body with a single cursor that every read and write method advances, so values come back only in
 * the order they were laid out, and reset rewinds it. convertFromFile turns a little-endian word
 * into the big-endian byte order that readUnsigned assembles and writeUnsigned produces. The outer
 * class just carries the byte-order flag that subclasses hand to their records.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;

public class GcovIO {
	
	public static final int GCOV_WORD_SIZE = 4;

	
	/**
	 * Reverses the whole array for a little-endian file and returns the same array otherwise, so
	 * 01 00 00 00 becomes 00 00 00 01.
	 */
	static byte[] convertFromFile(byte[] bytes, boolean little_endian) {
		if(!little_endian) {
			return bytes;
		}
		byte[] newBytes = new byte[bytes.length];
		for (int i = 0; i < bytes.length / 2; i++) {
			newBytes[i] = bytes[bytes.length-i-1];
			newBytes[bytes.length-i-1] = bytes[i];
		}
		return newBytes;
	}
	
	public static class GcovRecord {
		private final long tag;
		private final byte[] data;
		private int curr_offset;
		private final boolean little_endian;
		public GcovRecord(long tag,byte[] data, boolean little_endian) {
			this.tag = tag;
			this.data = data;
			this.little_endian = little_endian;
		}
		
		public GcovRecord(long tag,int length, boolean little_endian) {
			this.tag = tag;
			this.data = new byte[length * GCOV_WORD_SIZE];
			this.little_endian = little_endian;
		}
		public void reset(){
			curr_offset = 0;
		}
		/**
		 * @return Returns the tag.
		 */
		public long getTag() {
			return tag;
		}
		/**
		 * @return Returns the length in words.
		 */
		public long getLength() {
			return data.length/GCOV_WORD_SIZE;
		}
		/**
		 * @return Returns the data. If data is longer, than 4 bytes, it is in the
		 *         file format, which means little endian on x86.
		 */
		public byte[] getData() {
			return data;
		}

		public String readString() 
		throws
			IOException
		{
			// The leading word gives the string size in words, not bytes; 0 returns an empty
			// string without reading further.
			long length = readUnsigned();
	
			if (length == 0)
				return ""; //$NON-NLS-1$
			byte[] bytes = read_words((int)length);
			int i;
			// Stops at the first zero byte, so padding is dropped: two words holding ab and six
			// zero bytes give ab.
			for (i = 0; i < bytes.length && bytes[i] != 0; i++);
			return new String(bytes, 0, i);
		}
	
		
		public long readUnsigned()
		throws IOException
		{
			byte bytes[] = convertFromFile(read_words(1), little_endian);
				
			return ((bytes[0]&0xFFL)<<24)+((bytes[1]&0xFFL)<<16)+((bytes[2]&0xFFL)<<8)+(bytes[3]&0xFFL);
		}

	
		public BigInteger readCounter()  {
			long low;
			try {
				low = readUnsigned();
				BigInteger bi = BigInteger.valueOf(low);
				// Low word first, high word shifted up 32 bits, so low 5 and high 1 give
				// 4294967301; a record too short for both words yields null.
				return bi.add(BigInteger.valueOf((readUnsigned())<<32));
			} catch (IOException e) {
				return null;
			}
			
		}
	
		private byte[] read_words(int length)
		throws IOException
		{
			// Asking for more whole words than remain after the cursor throws EOFException instead
			// of copying a partial word.
			if (length < 0 || length > (this.data.length - curr_offset) / GCOV_WORD_SIZE)
				throw new EOFException();
			length *= GCOV_WORD_SIZE;
			if (curr_offset + length > this.data.length)
				throw new EOFException();
			byte[] result = new byte[length];
			System.arraycopy(data, curr_offset, result, 0, result.length);
			curr_offset += result.length;
			return result;
		}		
		/**
		 * @return Returns the littleEndian.
		 */
		public boolean isLittleEndian() {
			return little_endian;
		}
		private void write_words(byte[] value) {
			System.arraycopy(value, 0, data, curr_offset, value.length);
			curr_offset += value.length;
		}		
		public boolean writeCounter(BigInteger count) {
			long l = count.longValue();
			writeUnsigned(l & 0xffFFffFF);
			writeUnsigned((l >>> 32) & 0xffFFffFF);
			return true;
		}		
		public void writeUnsigned(long value) {
			byte[] data = new byte[4];
			// Bytes are laid out big-endian and then reversed for a little-endian record, so 1 is
			// stored as 00 00 00 01 or 01 00 00 00.
			data[0] = (byte)((value >>> 24) & 0xFF);
			data[1] = (byte)((value >>> 16) & 0xFF);
			data[2] = (byte)((value >>> 8) & 0xFF);
			data[3] = (byte)((value >>> 0) & 0xFF);
			write_words(GcovIO.convertFromFile(data, isLittleEndian()));
			
		}
	}
	private boolean little_endian;
	protected void setLittleEndian(boolean little_endian){
		this.little_endian = little_endian;
	}
	protected boolean isLittleEndian(){
		return little_endian;
	}
}
