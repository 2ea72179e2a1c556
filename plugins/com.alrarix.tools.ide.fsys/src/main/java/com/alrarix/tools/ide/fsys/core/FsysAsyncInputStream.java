package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.io.InputStream;

/**
 * This special InputStream class is used with FsysFileResources
 * in order to be able to perform I/O operations on a target.
 * 
 */
public class FsysAsyncInputStream extends InputStream {
	
	public static final int DEF_BUF_SIZE = 1024;
	
	protected FsysFileResource	resource;
	protected byte[]			buffer = null;		// temporary data buffer 
	protected int				buffOffset = 0;		// current offset in the buffer
	protected int				readBlkLen = 0;		// length of the buffer's data block
	

	public FsysAsyncInputStream(FsysFileResource resource, int buffSize) throws IOException {
		super();
		// All reads go through a clone, which is opened here in mode 1, the same mode
		// FsysFileResource.copy uses for reading.
		this.resource = (FsysFileResource) resource.clone();
		this.resource.open(1);
		buffer = new byte[buffSize];
	}
	
	public synchronized int read() throws IOException {
		// check whether we need to read from remote file
	    if (buffOffset >= readBlkLen) {
	        // The buffer is refilled only after every byte of the current block has been returned.
	        readToBuffer();
	        // check for EOF
	        if (readBlkLen == -1)
	        	return -1;
	    }

	    // read next bytes from the buffer
	    return buffer[++buffOffset - 1] & 0xFF;
	}
	
	/**
	 * This counts only what is left in the current block, not the rest of the file.
	 */
	public int available() {
		// return the number of bytes buffered from current block
		return Math.max(0, readBlkLen - buffOffset);
	}

	public void close() {
		resource.close();
	}
	
	protected void readToBuffer() throws IOException {
	    if (!resource.isOpen()) {
	        throw new IOException("Resource is not open"); //$NON-NLS-1$
	    }

	    // read the data
	    readBlkLen = TargetServiceFile.read(resource.fd, buffer, 0, buffer.length, true);		
		buffOffset = 0;
	}
}
