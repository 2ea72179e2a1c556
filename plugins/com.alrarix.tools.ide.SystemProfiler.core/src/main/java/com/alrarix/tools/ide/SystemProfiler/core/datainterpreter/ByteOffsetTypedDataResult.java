package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

/**
 * A typed data result that also records the byte offset of its data
 * within the event payload (-1 when the offset depends on preceding
 * variable length data).
 */
public class ByteOffsetTypedDataResult extends TypedDataResult {
	final short fByteOffset;			// at beginning of data block
	
	public ByteOffsetTypedDataResult (String key, int size, boolean signed, int formatHint, int byte_offset) {
		this (key, size, 1, signed, formatHint, byte_offset);
	}
	
	public ByteOffsetTypedDataResult(String key, int size, int length, boolean signed, int formatHint, int byte_offset) {
		super (key, size, length, signed, formatHint);
		// Kept as a short, so offsets above 32767 do not fit; -1 stays -1 and marks an offset that
		// is not known in advance.
		fByteOffset = (short) byte_offset;
	}
	
	public int getByteOffset () {
		return fByteOffset;
	}
}
