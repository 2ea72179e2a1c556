/*
 * Copies a local file to a path on the target over a TargetServiceFile connection. download builds
 * the remote path, creates the remote file, and streams the local bytes in 4096-byte blocks while
 * reporting percent progress. Both files are closed and the monitor finished however the loop
 * ends.
 */
package com.alrarix.tools.utils.target;

import com.alrarix.tools.utils.IQNXProgress;

import java.io.IOException;
import java.io.RandomAccessFile;

public class TargetFileDownload {

	private String fFile;
	private TargetServiceFile fFileService;
	private TargetServiceFile.TargetFileDescriptor out;

	public TargetFileDownload(TargetServiceFile fSFile, String path) throws IOException {
		fFile = path;
		fFileService = fSFile;
	}

	public void download(String remotePath, String remoteName, IQNXProgress monitor) throws IOException {
		// A null remotePath falls back to "TMPDIR"; a slash is added unless the path is empty or
		// already ends in one.
		StringBuffer path = new StringBuffer(remotePath == null ? "TMPDIR" : remotePath);
		if (path.length() > 0 && path.charAt(path.length() - 1) != '/') {
			path.append("/");
		}
		if (remoteName == null) {
			// With no remote name the local base name is used, cut at the last '/' or, failing
			// that, the last '\'; C:\x\a.bin under "/tmp" gives "/tmp/a.bin".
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
			monitor.beginTask("Downloading File...", 100);
		}
		out = null;
		try {
			out = fFileService.creat(path.toString(), 0777);
			localFile = new RandomAccessFile(fFile, "r");
			long size = localFile.length();
			long curPos = 0;
			int percent = 0;
			byte[] data = new byte[4096]; 
			int nbytes;
            // A cancel from the monitor stops the copy after the current block, leaving a partial
            // remote file.
            while ((monitor == null || !monitor.isCanceled()) && (nbytes = localFile.read(data)) != -1) {
				TargetServiceFile.write(out, data, 0, nbytes);
				if (monitor != null) {
					curPos += nbytes;
					// Progress moves only when the whole percent grows: for a 10000-byte file the
					// first 4096 bytes report 40 units. An empty file never enters the loop.
					if ((int)((float)curPos / size * 100) > percent) {
						int npercent = (int)((float)curPos / size * 100);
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
