package com.alrarix.tools.ide.qde.launch.transfer;

import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetFileDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetStat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Static helpers that copy single files and whole directory trees between the host and a target
 * reached through TargetServiceFile.
 */
public class TargetFileSystemUtil {
	/**
	 * Copy to the workspace file system the specified file or directory and all
	 * its associated files and directories
	 * 
	 * @param destination
	 *            workspace path to copy the directory into. Must be non-null.
	 * @param source
	 *            The absolute target file path identifying the source to
	 *            upload.
	 * @param destinationName
	 *            The file name (not path) used in the workspace. Can be
	 *            <code>null</code> in which case <code>destination</code> itself
	 *            is used.
	 * @param targetFileService
	 *            The target file service.
	 * @param monitor
	 *            The progress monitor for copy. Must be non-null. Either pass a
	 *            null progress monitor ({@link NullProgressMonitor}) or a real
	 *            monitor.
	 * @throws IOException
	 *             an I/O exception occurs while downloading files from the
	 *             target file system.
	 */
	public static void copyToLocalFileSystem(IPath destination, String source, String destinationName,
			TargetServiceFile targetFileService, IProgressMonitor monitor) throws IOException,
			IllegalArgumentException {
		// Get information about the file - must not be null
		TargetStat targetFileInfo = targetFileService.stat(source);
		
		// A null destinationName makes destination itself the copy, not its parent.
		IPath newDest = destination;
		if (destinationName != null ) 
			newDest = destination.append(destinationName);
		
		long targetFileSize = targetFileInfo.size;
		monitor.beginTask("Uploading to file " + destinationName, (int) targetFileSize);
		// Handle a directory (file type bits of the mode)
		if (16384 == (targetFileInfo.mode & 0xf000)) {
			File dir = newDest.toFile();
			// An existing local directory is reused. An existing non-directory at that path fails
			// instead of being overwritten.
			if (dir.exists())
			{
				if(!dir.isDirectory()) throw new IOException("Target path is not a directory" + newDest.toOSString());
			}
			else {
				// mkdir creates only the last segment, so the parent must already exist.
				if (!dir.mkdir())
				{
					throw new IOException("Unable to create local directory " + newDest.toOSString());
				}
			}
			String[] names = listFiles(targetFileService, source);
			for (int i = 0; i < names.length && !monitor.isCanceled(); i++) {
				String name = names[i];
				copyToLocalFileSystem(newDest, source + "/" + name, name, targetFileService, monitor);
			}
		} else {
			copyFileFromTarget(targetFileService, source, newDest, targetFileSize, monitor);
		}

	}

	/**
	 * Copy the specific file or directory and all its associated files and
	 * directories to the specified destination on the target file system.
	 * 
	 * @param targetFileService
	 *            The target file service.
	 * @param resourcePath
	 *            The absolute path of the resource to copy. Must be either a
	 *            file or a directory.
	 * @param targetPath
	 *            The absolute target path the resources are copied into. Must
	 *            be a directory when copying a directory.
	 * @param monitor
	 *            The progress monitor for copy. May be <code>null</code>.
	 * @throws IOException
	 *             If the operation failed.
	 */
	public static void copyFromLocalFileSystem(TargetServiceFile targetFileService, IPath resourcePath,
			String targetPath, IProgressMonitor monitor) throws IOException {
		if (monitor == null)
			monitor = new NullProgressMonitor();
		File fileResource = resourcePath.toFile();
		// A directory is copied under its own name. For example, local /a/lib copied to /tmp
		// becomes /tmp/lib.
		if (fileResource.isDirectory()) {
			String[] words = fileResource.list();
			// Path of the copied directory on the target file system
			String newPath = targetPath + "/" + fileResource.getName();

			// Create the directory into the target connection if it does not
			// yet exist.
			if (isTargetDirectory(targetFileService, targetPath)) {
				if (!isTargetDirectory(targetFileService, newPath)) {
					// 511 is octal 0777, full permissions before any target-side mask.
					targetFileService.mkdir(newPath, 511);
				}

				// Each entry gets 10 units of the parent's work. An empty directory begins a task
				// of 0 units.
				monitor.beginTask("Uploading file...", words.length * 10);
				for (int i = 0; i < words.length; i++) {
					String filename = words[i];
					copyFromLocalFileSystem(targetFileService, resourcePath.addTrailingSeparator().append(filename),
							newPath, new SubProgressMonitor(monitor, 10));
				}
			} else {
				// targetPath itself is never created; it must already be a directory on the
				// target.
				throw new IOException("Not a directory: " + targetPath);
			}
		} else {
			// If the destination is a directory, copy the file into it
			String targetFileName = targetPath;
			// If targetPath is a directory, the file keeps its local name inside it. Otherwise
			// targetPath is the file name.
			if (isTargetDirectory(targetFileService, targetPath)) {
				targetFileName += "/" + resourcePath.lastSegment();
			}
			copyFileToTarget(targetFileService, resourcePath, targetFileName, monitor);
		}
	}

	/**
	 * Check if the absolute path specified is a directory on the target file
	 * system.
	 * 
	 * @param targetService
	 *            The target file service.
	 * @param absolutePath
	 *            The absolute path on the target file service.
	 * @return Flag if the path is a target directory
	 */
	public static boolean isTargetDirectory(final TargetServiceFile targetService, final String absolutePath)
			throws IOException {
		// Any stat failure, including a missing path, yields false instead of an exception.
		try {
			TargetStat fileInfo = targetService.stat(absolutePath);
			if (16384 != (fileInfo.mode & 0xf000)) {
				return false;
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * Copies a single file from the target file system into the workspace.
	 * 
	 * @param targetService
	 *            The target file service.
	 * @param targetFileName
	 *            The absolute path of the file on the target.
	 * @param newFileWorkspaceLoc
	 *            The local file to write.
	 * @param targetFileSize
	 *            The size of the target file, used for progress reporting.
	 * @param monitor
	 *            The progress monitor. May be <code>null</code>.
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static void copyFileFromTarget(TargetServiceFile targetService, String targetFileName,
			IPath newFileWorkspaceLoc, long targetFileSize, IProgressMonitor monitor) throws IOException,
			FileNotFoundException {
		byte[] buf = new byte[4096];
		int total = 0;

		// Open the target file for reading
		TargetFileDescriptor fd = targetService.open(targetFileName, 1);

		// Creates the output stream
		FileOutputStream outputStream = null;

		try {
			outputStream = new FileOutputStream(newFileWorkspaceLoc.toFile());
			// Read from the stream while its available
			for (;;) {
				int bytesread = TargetServiceFile.read(fd, buf);
				if (bytesread <= 0)
					break;
				total += bytesread;
				outputStream.write(buf, 0, bytesread);

				if (null != monitor) {
					// The figure after the dot is the leftover byte count, not a decimal fraction.
					// For example, 5000 bytes shows as "4.904 K".
					monitor.subTask("Uploading file " + newFileWorkspaceLoc.lastSegment()
							+ " into the workspace ( " + total / 1024 + "." + total % 1024 + " K  bytes " + " of "
							+ (int) (targetFileSize / 1024) + "." + targetFileSize % 1024 + " K bytes ) ");
					monitor.worked(bytesread);
					// Cancelling stops the loop and leaves a partial local file.
					if (monitor.isCanceled()) {
						break;
					}
				}

			}
		} finally {
			fd.close();
			// Close the output file
			if (outputStream != null)
				outputStream.close();
		}
	}

	/**
	 * Uploads a file from the host file system to the target file system.
	 * 
	 * @param fservice
	 *            The target file service.
	 * @param hostPath
	 *            The local file to upload.
	 * @param remotePath
	 *            The destination path in the target file system.
	 * @param monitor
	 *            The progress monitor to submit progress to. May be
	 *            <code>null</code>.
	 * @throws IOException
	 *             If the file upload failed.
	 */
	public static void copyFileToTarget(TargetServiceFile fservice, IPath hostPath, String remotePath,
			IProgressMonitor monitor) throws IOException {

		TargetFileDescriptor out = null;
		FileInputStream in = null;
		long size;
		long cnt = 0;
		int progress = 0;

		if (monitor != null)
			monitor.beginTask("Uploading file...", 100);

		try {
			out = fservice.creat(remotePath, 511);
			in = new FileInputStream(hostPath.toOSString());
			size = hostPath.toFile().length();
			byte[] content = new byte[16 * 1024 + 10];
			int count;
			// Cancellation is checked before each read; a cancelled upload leaves a partial remote
			// file.
			while ((monitor == null || !monitor.isCanceled()) && (count = in.read(content)) != -1) {
				TargetServiceFile.write(out, content, 0, count);
				if (monitor != null) {
					cnt += count;
					// Progress is counted in percent of 100 units, and only the increase is
					// reported. For example, 16394 of 40000 bytes reports worked(40). A
					// zero-length file never gets here because the first read returns -1.
					if ((int) ((float) cnt / size * 100) > progress) {
						int np = (int) ((float) cnt / size * 100);
						monitor.worked(np - progress);
						progress = np;
					}
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				TargetServiceFile.close(out);
			}
			if (monitor != null) {
				monitor.done();
			}
		}
	}
	
	/**
	 * Reads the target directory listing as text and returns entry names without "." and "..".
	 * Throws if dir is not a directory.
	 */
	public static String[] listFiles( TargetServiceFile fs, String dir) throws IOException
	{
	    ArrayList<String> res = new ArrayList<String>();
	    int len;
	    String buf = "";
	    TargetStat stat = fs.stat(dir);
	    if(( stat.mode & 0xf000 ) != 16384 ) {
	            throw new IOException("Not a directory");
	    }
	    TargetFileDescriptor dp = fs.opendir(dir);
	    byte[] b = new byte[4096];
	    try {
	    	while( -1 != (len = TargetServiceFile.read(dp, b)) ) {
	    		// Each chunk is decoded with the default charset. It is appended to the text left
	    		// over from the previous read, so an entry split across reads is joined.
	    		buf += new String(b,0,len);
	    		int start = 0;
	    		int end;
	    		// Entries are separated by "\r" or "\r\n"
	    		while( (end = buf.indexOf('\r', start)) >= 0 ) {
	    			// Skips the "\n" of a "\r\n" pair, even when it arrives at the start of the
	    			// next chunk. For example, "a\r\nb\r" yields "a" and "b".
	    			if( buf.charAt(start) == '\n')
	    				start++;
	    			String file = buf.substring(start,end);
	    			// Leaving out "." and ".." keeps copyToLocalFileSystem from recursing into the
	    			// same or parent directory.
	    			if( !".".equals(file) && !"..".equals(file) )
	    				res.add(file);
	    			start = end+1;
	    		}
	    		// Text after the last "\r" waits for the next chunk. Only entries ended by "\r"
	    		// are returned.
	    		buf = buf.substring(start);
	    	}
	    } finally {
	    	dp.close();
	    }
	    return res.toArray(new String[res.size()]);
	}
}
