package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

/**
 * Holds one typed value read from an event payload: key, element size in bytes, element count,
 * signedness and format hint. extractData fills the value.
 */
public class TypedDataResult implements IDataResult {
	final String fDataKey;

	final short fDataSize;

	final short fDataCount;

	final boolean fSigned;

	final short fFormatHint;

	Object fDataObject;

	/**
	 * fSigned is true if the signed attribute is requested for the data. The
	 * fFormatHint contains a hint on how the data should be presented to the
	 * user.
	 * 
	 * @param key
	 * @param size
	 * @param signed
	 * @param formatHint
	 */
	public TypedDataResult(String key, int size, boolean signed, int formatHint) {
		this(key, size, 1, signed, formatHint);
	}

	/**
	 * fSigned is true if the signed attribute is requested for the data. The
	 * fFormatHint contains a hint on how the data should be presented to the
	 * user.
	 * 
	 * @param key
	 * @param size
	 * @param length
	 * @param signed
	 * @param formatHint
	 */
	public TypedDataResult(String key, int size, int length, boolean signed,
			int formatHint) {
		fDataKey = key;
		// Size, count and hint are narrowed to short, so arguments outside the short range are
		// truncated by the cast.
		fDataSize = (short) size;
		fDataCount = (short) length;
		fSigned = signed;
		fFormatHint = (short) formatHint;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult#getKey()
	 */
	@Override
	public String getKey() {
		return fDataKey;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult#getType()
	 */
	@Override
	public int getType() {
		// Size 1 with count 0 returns 1; size 1 with any other count falls through and returns 2,
		// as sizes 2, 4 and 8 do. Any other size returns 1.
		switch (getDataSize()) {
		case 1:
			if (fDataCount == 0) {
				return 1;
			}
		case 2:
		case 4:
		case 8:
			return 2;
		default:
			return 1;
		}
	}

	public boolean isSigned() {
		return fSigned;
	}

	public int getCount() {
		return fDataCount;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult#getData()
	 */
	@Override
	public Object getData() {
		return fDataObject;
	}

	public int getFormatHint() {
		return fFormatHint;
	}

	public int getDataSize() {
		return fDataSize;
	}

	/**
	 * Extract data from the byte array at the given offset. Big or little
	 * endian format is determined by the isLE parameter. when extracting a
	 * string, the operation will proceed until count elements have been
	 * extracted, or until a NULL element has been found, whichever comes first.
	 * 
	 * @param data
	 *            byte array to extract data from.
	 * @param dataLength
	 * @param byteOffset
	 *            offset in data where to extract from
	 * @param isLE
	 *            boolean indicating the order of the elements in data
	 * @param zeroPaddedString
	 *            true if character strings are padded with NULL characters
	 *            up to a 4 byte boundary.
	 * @return number of bytes consumed from data.
	 */
	public int extractData(byte[] data, int dataLength, int byteOffset,
			boolean isLE, boolean zeroPaddedString) {
		// Null or empty data, or a dataLength past the array, consumes nothing and leaves the
		// previous value in place.
		if (data == null || data.length == 0 || dataLength > data.length) {
			return 0;
		}
		// Size 1 with a count other than 1 is read as a character string. A count of 0 reads until
		// a null or the end of the array.
		if (fDataSize == 1 && fDataCount != 1) {
			StringBuffer stringData = new StringBuffer();
			// The string bound is the array length, not dataLength.
			int limit = data.length;
			if (fDataCount != 0) {
				// For example, offset 10 with count 8 reads at most indices 10 to 17.
				limit = Math.min(limit, byteOffset + fDataCount);
			}
			int nullCount = 0;
			for (int i = byteOffset; i < limit; i++) {
				if (data[i] != 0) {
					// Each byte becomes a char directly, with no charset decoding.
					stringData.append((char) (data[i]));
				} else {
					nullCount++;
					// With padding, nulls are consumed until i + 1 is a multiple of 4, counted
					// from the array start rather than from byteOffset. For example, "ab" at
					// offset 0 stops at index 3 and returns 4. Without padding the first null ends
					// the string.
					if (!zeroPaddedString
							|| (zeroPaddedString && (i + 1) % 4 == 0)) {
						break;
					}
				}
			}
			fDataObject = stringData.toString();
			// The count includes every null consumed. If no null is met, only the characters are
			// counted.
			return stringData.length() + nullCount;
		}
		// A number needs its whole element within dataLength. Only one element is read, whatever
		// fDataCount is.
		if ((byteOffset + fDataSize) > dataLength) {
			fDataObject = null;
			return 0;
		}
		switch (fDataSize) {
		case 1:
			// Masking then casting to byte sign-extends, so 0xFF gives -1 when signed and 255 when
			// unsigned.
			fDataObject = fSigned ? new Long((byte) (data[byteOffset] & 0x000000FF))
					: new Long(((long) data[byteOffset] & 0x000000FFL));
			break;
		case 2:
			// Likewise 0xFFFF gives -1 when signed and 65535 when unsigned.
			fDataObject = fSigned ? new Long(
					(short) (TraceEvent.makeShort(data, byteOffset, isLE) & 0x0000FFFF))
					: new Long(
							((long) TraceEvent.makeShort(data, byteOffset, isLE) & 0x0000FFFFL));
			break;
		case 4:
			fDataObject = fSigned ? new Long(TraceEvent.makeInt(data,
					byteOffset, isLE)) : new Long(TraceEvent.makeUInt(data,
					byteOffset, isLE));
			break;
		case 8:
			// The unsigned result is stored as makeUInt64 returns it, without wrapping it in a new
			// Long.
			fDataObject = fSigned ? new Long(TraceEvent.makeInt64(data,
					byteOffset, isLE)) : TraceEvent.makeUInt64(data,
					byteOffset, isLE);
			break;
		default:
			// Other sizes read only the first byte, unsigned, yet still report fDataSize bytes
			// consumed.
			fDataObject = new Long(data[byteOffset] & 0x00000000000000FFL);
			break;
		}
		return fDataSize;
	}

	/**
	 * Builds a simple string representation of the data.
	 */
	@Override
	public String toString() {
		return getKey() + " " + getDataSize() + " bytes (" + fDataCount + " elements) -> " + getData();
	}
}
