/*
 * Writes a gcov data stream. The constructor emits the header at once: magic, compiler version and
 * then timestamp. Each writeRecord call then appends a tag word, a length word and the record's
 * raw data, and each header part and word goes through convertFromFile with the endianness flag.
 * Output is buffered, so close must be called for the bytes to reach the underlying stream.
 */
package com.alrarix.tools.ide.coverage.internal.core.gcc;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GcovOutput_3_4 extends GcovIO {
	private BufferedOutputStream output;

	public GcovOutput_3_4(OutputStream outputStream, byte[] gcovDataMagic, long timestamp, byte[] gccVersion, boolean little_endian) throws IOException {
		this.output = new BufferedOutputStream(outputStream);
		// This must come before the header writes, which read isLittleEndian.
		setLittleEndian(little_endian);
		// File Header
		write_words(convertFromFile(gcovDataMagic, isLittleEndian()));
		write_words(convertFromFile(gccVersion, isLittleEndian()));
		writeUnsigned(timestamp);
	}

	private void writeUnsigned(long value) throws IOException {
		byte[] data = new byte[4];
		// Takes the low 32 bits, most significant byte first, and drops any higher bits of value.
		data[0] = (byte) ((value >>> 24) & 0xffL);
		data[1] = (byte) ((value >>> 16) & 0xffL);
		data[2] = (byte) ((value >>> 8) & 0xffL);
		data[3] = (byte) ((value >>> 0) & 0xffL);
		write_words(convertFromFile(data, isLittleEndian()));
	}
	
	private void write_words(byte[] data) throws IOException {
		this.output.write(data);
	}
	
	private void writeTag(long value) throws IOException {
		byte[] data = new byte[4];
		data[0] = (byte) ((value >>> 24) & 0xffL);
		data[1] = (byte) ((value >>> 16) & 0xffL);
		data[2] = (byte) ((value >>> 8) & 0xffL);
		data[3] = (byte) ((value >>> 0) & 0xffL);
		write_words(convertFromFile(data, isLittleEndian()));
	}
	
	public void close() throws IOException {
		this.output.close();
	}

	public void writeRecord(GcovRecord record) throws IOException {
		writeTag(record.getTag());
		writeUnsigned(record.getLength());
		this.write_words(record.getData());
	}

}
