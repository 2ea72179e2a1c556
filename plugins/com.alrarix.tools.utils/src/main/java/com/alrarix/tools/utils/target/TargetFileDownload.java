/*
 * Copies a local file to the target through a TargetServiceFile: it builds the remote path,
 * creates the remote file, streams the local bytes across in chunks while reporting percent
 * progress to an optional monitor, and closes both files at the end. The remote descriptor is kept
 * and can be read through getDescriptor.
 */
package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.IQNXProgress;

import java.io.IOException;
import java.io.RandomAccessFile;

public class TargetFileDownload {
  private String fFile;
  private TargetServiceFile.TargetFileDescriptor out;
  private TargetServiceFile fFileService;

  public TargetFileDownload(TargetServiceFile fSFile,String path) throws IOException {
    fFile = path;
    fFileService = fSFile;
  }
  public void download(String remotePath, String remoteName, IQNXProgress monitor) throws IOException {
	    // A null remotePath uses the literal "TMPDIR" as the directory; a '/' is appended unless
	    // the path already ends with one.
	    StringBuffer path = new StringBuffer(remotePath == null ? "TMPDIR" : remotePath); //$NON-NLS-1$
	    if (path.length() > 0 && path.charAt(path.length() - 1) != '/') {
	      path.append("/"); //$NON-NLS-1$
	    }
	    if (remoteName == null) {
	        // The remote name is the part of the local path after the last '/', or after the last
	        // '\' if there is no '/'.
	        int index = fFile.lastIndexOf('/'); 
	        if (index == -1) {
	          index = fFile.lastIndexOf('\\'); 
	        }
	        path.append(fFile.substring(index + 1));
	    } else {
	        path.append(remoteName);
	    }
	    RandomAccessFile localFile = null;
	    if (monitor != null) {
	      monitor.beginTask("Downloading File...", 100); //$NON-NLS-1$
	    }
	    out = null;
	    try {
	        // The remote file is created with octal mode 0777.
	        out = fFileService.creat(path.toString(), 0777);
	        localFile = new RandomAccessFile(fFile,"r");
	        long size = localFile.length();
	        long curPos = 0;
	        int percent = 0;
	        byte[] data = new byte[16394];
	        int nbytes;
			// Stops at end of file or when the monitor is canceled; after a cancel the remote file
			// holds only the bytes sent so far.
			while ((monitor == null || !monitor.isCanceled()) && (nbytes = localFile.read(data)) != -1) {
				TargetServiceFile.write(out, data, 0,nbytes);
				if (monitor != null) {
				  curPos += nbytes;
				  // For a 50000-byte file, the first 16394-byte chunk gives 32 percent, so
				  // worked(32) is called.
				  if ((int)((float) curPos / size * 100) > percent) {
				    int npercent = (int)((float) curPos / size * 100);
				    monitor.worked(npercent - percent);
				    percent = npercent;
				  }
				}
			} 
	    } finally {
	      if (localFile != null) {
	        localFile.close();	        
	      }
	      if (out != null) {
            TargetServiceFile.close(out);
	      }
	      if (monitor != null) {
	        monitor.done();
	      }	      
	    }
	  }
    
  public TargetServiceFile.TargetFileDescriptor getDescriptor() {
    return out;    
  }
}
