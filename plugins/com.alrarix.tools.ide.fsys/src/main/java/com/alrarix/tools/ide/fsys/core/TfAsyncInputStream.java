/*
 * Reads a target service file through a byte buffer: read() hands out buffered bytes and refills
 * the buffer from TargetServiceFile.read once all of them are used, and a refill result of -1 ends
 * the stream.
 */
package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.io.InputStream;

/** 
 * Implements asynchronous read from the target service file 
 *
 */
public class TfAsyncInputStream  extends InputStream {
	public static final int DEF_BUF_SIZE = 1024;
	protected String path = null;
	protected TargetServiceFile.TargetFileDescriptor td = null;
	protected byte[] buffer = null;
	protected int buffOffset = 0;
	protected int readBlkLen = 0;
	
	public TfAsyncInputStream(String path, TargetServiceFile service, int buffSize)
			throws IOException {
		this.path = path;
		td = service.open(path, 1); // open mode flag
		buffer = new byte[buffSize];
	}


	public synchronized int read() throws IOException {
		if (buffOffset >= readBlkLen) {
			readToBuffer();
			if (    readBlkLen == -1 ){
				return -1;
			}
		}
		// Returns the byte at the current offset as 0 to 255 (byte -1 becomes 255), then advances
		// the offset.
		return buffer[++buffOffset - 1] & 0xff;
	}
	
	public int available(){ 
		// Clamped because readBlkLen is -1 after end of stream.
		return Math.max(0, readBlkLen - buffOffset);
	}
	
	public void close() {
		try {
			TargetServiceFile.close(td);
		} catch (IOException e) {
		}
	}
	
	protected void readToBuffer() throws IOException {
		if (td == null) {
			throw new IOException("Resource is not open");
		}
		readBlkLen = TargetServiceFile.read(td, buffer, 0, buffer.length, true);
		buffOffset = 0;
	}

}
