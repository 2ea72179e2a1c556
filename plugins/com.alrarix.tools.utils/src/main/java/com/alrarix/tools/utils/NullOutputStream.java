package com.alrarix.tools.utils;

import java.io.OutputStream;

/**
 * An output stream that discards everything written to it.
 */
public class NullOutputStream extends OutputStream {

	public NullOutputStream() {
	}

	@Override
	public void write(int b) {
		// discarded
	}

	@Override
	public void write(byte[] b, int off, int len) {
		if (off < 0 || len < 0 || off + len > b.length)
			throw new IndexOutOfBoundsException();
		// discarded
	}
}
