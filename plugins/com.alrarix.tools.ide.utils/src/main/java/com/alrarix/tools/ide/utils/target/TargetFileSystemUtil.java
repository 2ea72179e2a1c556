package com.alrarix.tools.ide.utils.target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import com.alrarix.tools.utils.target.TargetServiceFile;

public class TargetFileSystemUtil {
	/**
	 * Download a file or directory from the target
	 * @param localPath the local path, where we should place the element
	 * @param remoteName The absolute name of the remote path
	 * @param name The local name for the new files (directories are created with the current names)
	 * @param tu The target we run on
	 * @param mon A progress monitor for the downloading
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void copyToLocalFileSystem(IPath localPath, String remoteName, String name, TargetServiceFile tu, IProgressMonitor mon)
		throws IOException, IllegalArgumentException {
		int l = 0;
		// One 64 KiB buffer serves both directory listings and file contents.
		final int BUF_SIZE = 64*1024;
		byte[] buf = new byte[BUF_SIZE];
		
		TargetServiceFile.TargetStat stat = tu.stat(remoteName);

		long total = 0;
		FileOutputStream fout;
		
		IPath locPath = localPath.append(name);

		mon.beginTask("Uploading to file " + name, (int) stat.size);
		// the remote path is a directory
		if( 0x4000 == (stat.mode & 0xF000) ) {
			// 0x4000 is the POSIX S_IFDIR file-type value. Every other type takes the plain-file
			// branch below.
			TargetServiceFile.TargetFileDescriptor fin = tu.opendir(remoteName);
			String accum = "";
			try {
				File destDir = locPath.toFile();
				if (destDir.exists()) {
					if (!destDir.isDirectory()) {
						throw new IOException("Target path is not a directory"
								+ locPath.toOSString());
					}
				} else {
					if (!destDir.mkdir()) {
						throw new IOException(
								"Unable to create local directory "
										+ locPath.toOSString());
					}
				}
	
				// read the directory listing and copy each entry
				while ((l = TargetServiceFile.read(fin, buf)) != -1) {
					// Entries end with '\r', optionally followed by '\n', which is skipped at the
					// start of the next entry. "a\r\nb\r" yields "a" and "b". A partial name at
					// the end of a read stays in accum until the next read.
					int pos = 0, curPos;
					// parse the buf 
					accum = accum + new String(buf,0,l);
					// find the next CR in the accumulated string
					while((curPos = accum.indexOf('\r', pos)) >= 0) {
						if(accum.charAt(pos) == '\n')
							pos ++;
						String oname = accum.substring(pos,curPos);
						pos = curPos + 1;
						// don't download current dir and parent dir names
						if(".".equals(oname) || "..".equals(oname))
							continue;
						// Canonical paths reject names such as "../x" or "sub/x" whose file would
						// not sit directly in destDir. This is checked before anything is written
						// or recursed into.
						File entryFile = new File(destDir, oname).getCanonicalFile();
						if (!destDir.getCanonicalFile().equals(entryFile.getParentFile())) {
							throw new IOException("Invalid directory entry name " + oname);
						}
						// Recursion reuses the same monitor and buffer size for each entry.
						copyToLocalFileSystem(locPath, remoteName + "/" + oname, oname, tu, mon);
					}
					accum = accum.substring(pos);
				}
			} finally {
				fin.close();
			}
		} else {
			TargetServiceFile.TargetFileDescriptor fin = tu.open(remoteName, 1);

			try {
				fout = new FileOutputStream(locPath.toFile());
			} catch (IOException e) {
				fin.close();
				throw e;
			}
			
			try {
				int update_count = 0;
				while ((l = TargetServiceFile.read(fin, buf)) > 0) {
					total += l;
					fout.write(buf, 0, l);
					// The subtask text is refreshed each time the total passes another tenth of
					// the size. For 1000 bytes that is above 0, 100, 200 and so on. With a size of
					// 0 it refreshes on every read.
					if (total > (update_count * stat.size) / 10) {
						System.out.println("Update "+ update_count);
						update_count++;
						mon
								.subTask("Uploading file "
										+ name
										+ " into the workspace ( "
										+ ((int) (total / (long) 1024))
										+ "."
										+ (total % (long) 1024)
										+ " K  bytes "
										+ " of "
										+ ((int) (stat.size / (long) 1024))
										+ "."
										+ (stat.size % (long) 1024)
										+ " K bytes ) ");
					}
					mon.worked(l);
					if (mon.isCanceled()) {
						fin.close();
						fout.close();
					}
				}
			} finally {
				fin.close();
				fout.close();
			}
		}
	}
}
