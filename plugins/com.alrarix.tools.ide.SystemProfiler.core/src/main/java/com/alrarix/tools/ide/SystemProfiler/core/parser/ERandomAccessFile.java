package com.alrarix.tools.ide.SystemProfiler.core.parser;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * Random access file of a trace that remembers the byte order named in the trace header. The
 * inherited read and write methods stay big-endian; the parsers swap the event words themselves.
 */
public class ERandomAccessFile extends RandomAccessFile {
	private boolean isle;

	public ERandomAccessFile(String name, String mode) throws FileNotFoundException {
		super(name, mode);
	}

	/**
	 * true selects little-endian.
	 */
	public void setEndian(boolean le) {
		isle = le;
	}
}
