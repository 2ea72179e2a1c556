/*
 * Buffered OutputStream onto a FsysFileResource. Bytes collect in a local buffer that is written
 * to the resource when full, on flush and on close, and close also closes the resource. Only
 * write(int) is overridden, so bulk writes go byte by byte.
 */
package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.ide.fsys.Messages;

import java.io.IOException;
import java.io.OutputStream;

public class FsysOutputStream extends OutputStream {
	public static final int DEF_BUF_SIZE = 1024;
	
	private FsysFileResource resource = null;
	
	private int buffSize;
	
	private byte[] buffer = null;
	private int buffOffset = 0;
	
	
	public FsysOutputStream(FsysFileResource resource, int buffSize) throws IOException {
		super();
		this.resource = resource;
		this.buffSize = buffSize;
		// The resource is opened with mode 514 only when it is closed. Either way its mode must
		// have bit value 2 set, otherwise an IOException is thrown. A size of 0 or less falls back
		// to 1024 bytes.
		if ( ! resource.isOpen() ) {
			resource.open(514);
		}
		if ( this.buffSize <= 0 ) {
			this.buffSize = DEF_BUF_SIZE;
		}
		// the resource must be open for writing
		if ( (resource.getMode()&2) == 0 ) {
			throw new IOException(Messages.getString("FsysOutputStream.msg_wrong_mode")); //$NON-NLS-1$
		}
		buffer = new byte[this.buffSize];
	}
	
	public void write(int b) throws IOException {
		buffer[buffOffset] = (byte)b;
		buffOffset++;
		// Flushing as soon as the buffer fills keeps buffOffset below buffer.length for the next
		// write.
		if ( buffOffset == buffer.length ) {
			flush();
		}
	}
	
	public void flush() throws IOException {
		// With an empty buffer nothing is sent to the target.
		if ( buffOffset > 0 ) {
			resource.write(buffer, 0, buffOffset);
			resource.flush();
			buffOffset = 0;
		}
	}
	
	public void close() throws IOException {
		flush();
		resource.close();
	}
}
