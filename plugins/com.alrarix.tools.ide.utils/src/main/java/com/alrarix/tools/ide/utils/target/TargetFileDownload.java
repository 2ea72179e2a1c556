package com.alrarix.tools.ide.utils.target;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.eclipse.core.runtime.IProgressMonitor;
import com.alrarix.tools.utils.target.TargetServiceFile;

/**
 * Uploads a file to a target device
 *
 */
public class TargetFileDownload
{
	/**
	 * File name on the host system
	 */
	private String fFile;
	
	private TargetServiceFile.TargetFileDescriptor out;

	private TargetServiceFile fFileService;
	
	/**
	 * Creates a transfer of a host file to the target device
	 * @param fSFile TargetFileService used to create the file to the target device
	 * @param source file name on the host
	 * @throws IOException
	 */
	public TargetFileDownload(TargetServiceFile fSFile, String source) 
		throws IOException
	{
		fFile = source;
		fFileService = fSFile;
	}
	
	public void download(String remotePath, String remoteName, IProgressMonitor monitor) 
		throws IOException
	{
		// A null remote path uses the literal "TMPDIR" as the directory; an empty path adds no
		// '/', leaving a bare name.
		StringBuffer path = new StringBuffer( remotePath == null ? "TMPDIR" : remotePath);

		if (path.length() > 0 && path.charAt( path.length() - 1) != '/' )
			path.append("/");
		
		if ( remoteName == null )
		{
			// Uses the last segment after '/', or after '\' if there is no '/', e.g. "C:\a\b.txt"
			// gives "b.txt".
			int index = fFile.lastIndexOf('/');
			if ( index == -1 )
			{
				index = fFile.lastIndexOf('\\');
			}					
			path.append(fFile.substring( index + 1 ));
		}
		else
		{
			path.append(remoteName);
		}
		
		RandomAccessFile localFile = null; //download from here

		if ( monitor != null )
			monitor.beginTask("Downloading File...", 100);
		
		out = null;
		try
		{
			out = fFileService.creat(path.toString(), 511);		// 0777
			localFile = new RandomAccessFile( fFile, "r" );
			
			long size = localFile.length();
			long curPos = 0;
			int nbytes;
			int percent = 0;
			
			byte data[] = new byte[16394];
			 
			// Cancellation is checked before each block; the finally block still closes both
			// files, leaving a partial remote file.
			while ( (monitor == null || !monitor.isCanceled() ) && 
					(nbytes = localFile.read(data)) != -1 )
			{
				TargetServiceFile.write(out,data, 0, nbytes);
				
				if ( monitor != null )
				{
					curPos += nbytes;
					
					// Reports whole-percent steps, e.g. size 1000 after 250 bytes calls
					// worked(25). An empty file never enters the loop.
					if ( (int)( ((float) curPos / (float)size) * 100.0 ) > percent )
					{
						int npercent = (int)( ((float) curPos / (float)size) * 100.0 );
						monitor.worked(npercent - percent);
						percent = npercent;
					}
				}
			}
		}
		finally
		{
			if ( localFile != null )
			{
				localFile.close();
			}
			if (out != null)
			{
				TargetServiceFile.close(out);
			}
			if ( monitor != null )
			{
				monitor.done();
			}
		}
	}

	/**
	 * The descriptor from the last download, already closed by then; null before any download.
	 */
	public TargetServiceFile.TargetFileDescriptor getDescriptor()
	{
		return out;
	}
}
