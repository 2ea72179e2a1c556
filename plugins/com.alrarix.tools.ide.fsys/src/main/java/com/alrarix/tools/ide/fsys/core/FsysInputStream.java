/*
 * Buffered InputStream over a FsysFileResource. Single-byte reads come from a local buffer that is
 * refilled with resource.read, and close closes the resource. Only read() is overridden, so bulk
 * reads go through InputStream's default loop over it.
 */
package com.alrarix.tools.ide.fsys.core;

import java.io.IOException;
import java.io.InputStream;

public class FsysInputStream extends InputStream {
	public static final int DEF_BUF_SIZE = 1024;
	
	private FsysFileResource resource = null;
	private boolean eof = false; 
	private byte[] buffer = null;
	private int buffOffset = 0;
	private int readBlkLen = 0;
	
	public FsysInputStream(FsysFileResource resource, int buffSize) throws IOException {
		super();
		this.resource = resource;
		// Opens the resource for reading only when it is not open yet, so a resource that is
		// already open keeps its mode.
		if ( !resource.isOpen() ) {
			// open for reading
			resource.open(1);
		}
		buffer = new byte[buffSize];
	}
	
	public synchronized int read() throws IOException {
		if ( eof ) {
			return -1;
		}
		if ( buffOffset  >= readBlkLen ) {
			readToBuffer();
			// The target client reports end of file as -1 and throws on errors; later reads keep
			// returning -1.
			if ( readBlkLen <= 0 ) {
				eof = true;
				return -1;
			}
		}
		// The offset is advanced first and the byte before it is returned. & 0xFF maps each byte
		// to 0..255, so a 0xFF byte is not mistaken for end of stream.
		return buffer[++buffOffset-1]&0xFF;
	}

	public int available() throws IOException {
		// Counts only bytes already in the buffer; no call reaches the target.
		return Math.max(0, readBlkLen - buffOffset);
	}
	
	public void close() throws IOException {
		resource.close();
	}
	
	private void readToBuffer() throws IOException {
		readBlkLen = resource.read(buffer, 0, buffer.length);
		buffOffset = 0;
	}
}
