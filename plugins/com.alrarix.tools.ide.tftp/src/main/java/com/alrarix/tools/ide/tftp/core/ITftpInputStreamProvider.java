package com.alrarix.tools.ide.tftp.core;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;

/**
 *   This interface is used by code wishing to host a TFTP
 *   session.
 */
public interface ITftpInputStreamProvider
{
	/**
	 *  getInputStream()
	 *  
	 *  This value should take a filename as an arguement and
	 *  return an input stream on that file.  It would generally
	 *  be the responsibility of this provider to make sure that
	 *  the file is downloadable (in terms of access control, etc.)
	 *  
	 *  @param String, the filename to be downloaded.
	 *  @return TftpInputStream, on the file
	 */
	public TftpInputStream getInputStream( String filename )
					throws FileNotFoundException, IOException, CoreException;
}
