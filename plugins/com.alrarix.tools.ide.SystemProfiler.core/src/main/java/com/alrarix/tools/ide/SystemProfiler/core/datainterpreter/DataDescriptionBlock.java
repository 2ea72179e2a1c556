/*
 * Describes one field of an event payload by element size in bytes, element count and signedness,
 * decodes that field from raw payload bytes, and renders it as a format token or a C structure
 * member. extractData stores the decoded values for later getData calls and returns the bytes
 * consumed, so a caller can advance its offset to the next block; getData reflects only the most
 * recent extraction.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import java.util.ArrayList;

public class DataDescriptionBlock {
	String fDataKey;
	int fDataSize;
	int fDataLength;
	boolean fSigned;
	/**
	 * When true, a one-byte field is read as a string even with a fixed length.
	 */
	boolean fAsString = false;
	Object[] fDataObjects = null;
	
	static final String SIGNED_CHAR = "s"; //$NON-NLS-1$
	static final String UNSIGNED_CHAR = "u"; //$NON-NLS-1$
	
	/**
	 * Construct the description of a single data field
	 */
	public DataDescriptionBlock(String key, int size, int length, boolean signed) {
		fDataKey = key;
		fDataSize = size;
		fDataLength = length;
		fSigned = signed;
	}

	public String getDataKey() {
		return fDataKey;
	}
	
	public int getDataSize() {
		return fDataSize;
	}
	
	public int getDataLength() {
		return fDataLength;
	}
	
	/**
	 * Return the data objects
	 */
	public Object[] getData() {
		// Before any extraction, callers get an empty array rather than null.
		if(fDataObjects == null) {
			return new Object[0];
		}
		return fDataObjects;
	}
	
	public int extractData(int[] data, int dataLength, int byteOffset, boolean isLE) {
		// Each int becomes four bytes, so byteOffset counts bytes into this repacked buffer.
		byte[] rawBytes = convertToBytes(data, dataLength, isLE);
		return extractData(rawBytes, rawBytes.length, byteOffset, isLE);		
	}

	public int extractData(byte[] data, int dataLength, int byteOffset, boolean isLE) {
		int tempOffset = byteOffset;
		
		// Special case if this is a fixed size single byte -- rewrite as a string.
		if((fDataSize == 1) && ((fDataLength == 0) || fAsString)) {
			StringBuffer str = new StringBuffer();
			// Length 0 scans a NUL-terminated string up to the end of data; a fixed length stops
			// there or at the first zero byte. Bytes 'a','b',0 give "ab" and a return of 3.
			int scanEnd = fDataLength == 0 ? data.length : tempOffset + fDataLength;
			for(int c = tempOffset; (c < scanEnd) && (data[c] != 0); ++c) {
				str.append((char) data[c]);
			}

			fDataObjects = new String[]{str.toString()};
			return str.length() + 1;
		}

		// Extract as data objects
		Integer ival = null;
		ArrayList dataList = new ArrayList();
		// Stops after fDataLength elements or when the next element would pass dataLength: size 4,
		// length 3, dataLength 10 reads offsets 0 and 4, then stops since 8+4>10, returning 8.
		for(int i = 0; (i < fDataLength) && (tempOffset + fDataSize <= dataLength); ++i, tempOffset += fDataSize){
			switch(fDataSize){
				case 1:
					// Masked to 0..255 whatever fSigned says.
					ival = new Integer(((int)data[tempOffset]) & 0xff);
					dataList.add(ival);
					break;
				case 2:
					ival = new Integer(make_int16(data, tempOffset, isLE));
					dataList.add(ival);
					break;
				case 4:
					ival = new Integer(make_int32(data, tempOffset, isLE));
					dataList.add(ival);
					break;
				// The offset still advances by 8, so these bytes are consumed without producing a
				// value.
				case 8:
					// 64-bit values are skipped
					break;
				default:
					{
					// Only the first byte of each element is read, though the offset advances by
					// the full size.
					ival = new Integer(((int)data[tempOffset]) & 0xff);
					dataList.add(ival);
					break;
					}
			}
		}
		fDataObjects = dataList.toArray();
		return tempOffset - byteOffset;
	}

	private final byte[] convertToBytes(int[] data, int dataLength, boolean isLE){
		byte[] unswappedBytes = new byte[dataLength * 4];
		int i = 0, b = 0;
		// 0x11223344 becomes bytes 44 33 22 11 when little-endian, otherwise 11 22 33 44.
		for(i = 0, b = 0; i < dataLength; i++, b += 4){
			if (isLE){
				unswappedBytes[b+0] = (byte) (data[i] & 0xFF);
				unswappedBytes[b+1] = (byte)((data[i] >> 8) & 0xFF);
				unswappedBytes[b+2] = (byte)((data[i] >> 16) & 0xFF);
				unswappedBytes[b+3] = (byte)((data[i] >> 24) & 0xFF);
			} else {
				unswappedBytes[b+3] = (byte) (data[i] & 0xFF);
				unswappedBytes[b+2] = (byte)((data[i] >> 8) & 0xFF);
				unswappedBytes[b+1] = (byte)((data[i] >> 16) & 0xFF);
				unswappedBytes[b+0] = (byte)((data[i] >> 24) & 0xFF);
			}
		}
		return unswappedBytes;
	}

	/**
	 * The result is a signed int, so bytes FF FF FF FF give -1.
	 */
	private final int make_int32(byte[] block, int offset, boolean isLE){		
		if (isLE){
			return ((block[offset+3] & 0xFF) << 24) | ((block[offset+2] & 0xFF) << 16) |
			   ((block[offset+1] & 0xFF) <<  8) | ((block[offset+0] & 0xFF));
		} 
		return ((block[offset] & 0xFF) << 24) | ((block[offset+1] & 0xFF) << 16) |
			   ((block[offset+2] & 0xFF) <<  8) | ((block[offset+3] & 0xFF));
	}

	/**
	 * Not sign-extended: the result is always 0..65535.
	 */
	private final int make_int16(byte[] block, int offset, boolean isLE){
		if (isLE){
			return ((block[offset+1] & 0xFF) << 8) | ((block[offset] & 0xFF));
		}
		return ((block[offset] & 0xFF) << 8) | ((block[offset+1] & 0xFF));		
	}
	
	public String getFormattedString(){
		StringBuffer buf = new StringBuffer();
		// Size 2, unsigned, length 3, key "x" gives "%2u3 x".
		buf.append("%").append(fDataSize).append(fSigned ? SIGNED_CHAR : UNSIGNED_CHAR).append(fDataLength).append(" ").append(fDataKey); //$NON-NLS-1$ //$NON-NLS-2$
		return buf.toString();
	}
	
	public String getStructureEntryString(){
		StringBuffer buf = new StringBuffer();
		switch(fDataSize){
			case 1:
				if(fDataLength == 0) {
					buf.append("char *"); //$NON-NLS-1$
				} else {
					buf.append(fSigned ? "int8_t" : "uint8_t"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				break;
			case 2:
				buf.append(fSigned ? "int16_t" : "uint16_t"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 4:
				buf.append(fSigned ? "int32_t" : "uint32_t"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			case 8:
				buf.append(fSigned ? "int64_t" : "uint64_t"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			default:
				// Size 3 unsigned gives "uint24_t".
				buf.append((fSigned ? "int" : "uint") + (8 * fDataSize) + "_t"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
		}
		buf.append(" ").append(fDataKey); //$NON-NLS-1$
		// Size 4, signed, length 2, key "v" gives "int32_t v[2];"; length 1 omits the brackets.
		if(fDataLength != 1) {
			buf.append("[").append(fDataLength).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		buf.append(";"); //$NON-NLS-1$
		return buf.toString();
	}
	
	public String toString() {
		return getStructureEntryString();
	}
}
