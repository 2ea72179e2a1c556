/*
 * Stand-in for CDT's ConsoleOutputStream (CDT is not served): a build console stream; writes go to
 * the stream it wraps (a console page, or standard output when no console is contributed).
 */
package org.eclipse.cdt.core;

import java.io.IOException;
import java.io.OutputStream;

public class ConsoleOutputStream extends OutputStream {
	private final OutputStream target;

	public ConsoleOutputStream(OutputStream target) {
		this.target = target;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		target.write(b);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		target.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		target.flush();
	}

	@Override
	public void close() throws IOException {
		flush();
	}
}
