package com.alrarix.tools.utils.target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class TargetFileSystemUtil {
	
    /**
     * Copy a target filesystem location to the local filesystem 
     * @param source local directory to copy into
     * @param sourceName path of the object on the target to be copied
     * @param targetName String name for the destination 
     * @param targetFile the target filesystem service
     * @param monitor the monitor to be used
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public static void copyToLocalFileSystem(
    		IPath source,
    		String sourceName,
    		String targetName,
    		TargetServiceFile targetFile,
    		IProgressMonitor monitor
    		) throws IOException, IllegalArgumentException
    {
        byte[] data = new byte[4096];
		int totalRead = 0 ;

        // get extra information
		TargetServiceFile.TargetStat ts = targetFile.stat(sourceName);
		IPath combinedPath = source.append(targetName);
		
        monitor.beginTask("Uploading to file "+targetName, (int)ts.size); //$NON-NLS-1$
        
        /*
         * make sure that the name is either a directory or a file. no
         * exceptions.
         */
        // file type bits (0xf000) equal to the directory type (16384)
        if (16384 == (ts.mode & 0xf000)) {
            /*
             * it is a directory so we must call this method for each name
             * returned.
             */
            TargetServiceFile.TargetFileDescriptor fin = targetFile.opendir(sourceName);
            String str = "";
            try {
				// verify directory is present, if not create it
				File f = combinedPath.toFile();
				// The destination must already be a directory or be creatable here. mkdir makes
				// one level only, so the parent must exist.
				if (f.exists()) {
					if (!f.isDirectory()) {
						throw new IOException("Target path is not a directory"
								+ combinedPath.toOSString());
					}
				} else {
					if (!f.mkdir()) {
						throw new IOException("Unable to create local directory "
								+ combinedPath.toOSString());
					}
				}

				// The listing arrives in chunks, and a name may span two chunks, so text is kept
				// in str until a CR ends it.
				while (-1 != (totalRead = TargetServiceFile.read(fin, data))) {
                	/*
                	 * buffer the data. find the '\r' (carriage return) signifying 
                	 * the end of a name and call the copy with the new name.
                	 */
                    str += new String(data, 0, totalRead);
                    int pos = 0, last = 0;
                    // Names end in CR, and a following LF is skipped at the start of the next
                    // name, so "a\r\nb\r" yields "a" and "b".
                    while ((pos = str.indexOf('\r', last)) >= 0) {
						if (str.charAt(last) == '\n')
							last++;
						String s = str.substring(last, pos);
						// skip current and parent directories
		                if (!(".".equals(s) || "..".equals(s)) //$NON-NLS-1$
		                		&& isWithinDirectory(f, combinedPath.append(s).toFile())) {
		                	// Each entry is stat'ed again in the recursive call, which decides
		                	// whether it is a file or directory. Entries whose resolved path falls
		                	// outside f are skipped.
		                	copyToLocalFileSystem(combinedPath,
		                			sourceName + "/" + s, //$NON-NLS-1$
		                			s, targetFile, monitor);
		                }
						
						last = pos + 1;
                    }
					// Drops the consumed names and carries the unterminated tail into the next
					// chunk.
					if (last > 0)
					  str = str.substring(last);
                }
            } finally {
                fin.close();
            }
        } else {
            // opened read-only (mode 1)
            TargetServiceFile.TargetFileDescriptor fin = targetFile.open(sourceName, 1);

            FileOutputStream fout;
            try {
                fout = new FileOutputStream(combinedPath.toFile());
            } catch (IOException e) {
                fin.close();
                throw e;
            }
            try {
                int n;
				
                // The copy stops at the first read that returns 0 or -1.
                while ((n = TargetServiceFile.read(fin, data)) > 0) {
                    totalRead += n;
                    fout.write(data, 0, n);
    				monitor
					.subTask("Uploading file "+targetName
						+ " into the workspace ( "
						+ totalRead / 1024 + "." + totalRead % 1024 + " K  bytes "
						+ " of " + (int) (ts.size / 1024) + "." + ts.size % 1024
						+ " K bytes " + ") "); //$NON-NLS-1$
					monitor.worked(n);
					// the monitor is checked so we can cancel this
                    if (monitor.isCanceled()) {
                    	// this doesn't stop right away so the input and output
                    	// streams must be closed so the next transfer can work.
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

    private static boolean isWithinDirectory(File dir, File child) throws IOException {
        // Canonical paths resolve ".." and links. The trailing separator keeps "/a/bc" from
        // counting as inside "/a/b", and makes the directory itself count as not inside.
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return child.getCanonicalPath().startsWith(base);
    }
}
