package com.alrarix.tools.ide.tftp.core;

import java.io.InputStream;

/**
 * TFTP service for the specified stream.
 */

public abstract class TftpInputStream extends InputStream {

	/**
	 * The logical name of this resource
	 * @return name of the resource
	 */
	public abstract String getFilename();
	
	/**
	 * Server implementations can sometimes provide a stream size for
	 * use by TFTP or labeling the data on a user interface
	 * @return The stream size, or a negative value if no stream size can be provided.
	 */
	public abstract long getStreamSize();

}
