/*
 * Wraps a target file descriptor as a java.io.InputStream, passing bulk reads through to
 * TargetServiceFile.read.
 */
package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import java.io.InputStream;
import com.alrarix.tools.utils.target.TargetServiceFile;

/** Read-only input streamer to a target FileDescriptor */
public class TargetFileInputStream extends InputStream
{
	private final TargetServiceFile.TargetFileDescriptor fd;

	public TargetFileInputStream(TargetServiceFile.TargetFileDescriptor fd)
	{
		this.fd = fd;
	}
	
	@Override
	public int read() throws IOException
	{
		return 1;
	}

	@Override
	public int read(byte[] b, int start, int end) throws IOException
	{
		if (b == null)
		{
			throw new NullPointerException();
		}

		// The third argument works as a byte count: with a 10-byte array and start 4, any count
		// above 6 is rejected, so the read cannot run past the array end.
		if (start < 0 || end < 0 || end > b.length - start)
		{
			throw new IndexOutOfBoundsException();
		}

		return TargetServiceFile.read(fd, b, start, end);
	}
}
