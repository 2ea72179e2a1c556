package com.alrarix.tools.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Class for extract the files from a zip file. it preserves the hierarchy of
 * the zipfile
 */
public class Zipper {

	/** buffer size */
	static final int BUFFER = 4096;

	/**
	 * Unzip the <code>archive</code> to the <code>destination</code>.
	 * @param archive
	 *            input zip file
	 * @param destination
	 *            output folder
	 * @return the file of the last extracted entry, or null if the archive is empty
	 */
	public static File unzip(File archive, File destination)
		throws IOException {

			if (!archive.isFile()) {
				throw new FileNotFoundException("File " + archive //$NON-NLS-1$
						+ " does not exists"); //$NON-NLS-1$					
			}

			ZipFile zipfile = new ZipFile(archive);
			// Entries must stay inside the destination folder
			Path root = new File(String.valueOf(destination)).getCanonicalFile().toPath();
			Enumeration<? extends ZipEntry> e = zipfile.entries();
			File fullFile = null;			
			try {
				while (e.hasMoreElements()) {
					BufferedInputStream is = null;
					BufferedOutputStream dest = null;
					try {
						ZipEntry entry = e.nextElement();
						String name = entry.getName();		
						File file = new File(name);					
						fullFile = new File(destination + File.separator + file);
						// An escaping entry aborts the whole extraction. Files already written
						// stay on disk.
						if (!fullFile.getCanonicalFile().toPath().startsWith(root)) {
							throw new IOException("Entry " + name //$NON-NLS-1$
									+ " is outside of the destination folder"); //$NON-NLS-1$
						}
						if (!entry.isDirectory()) {
							// Create the parent folders of the file
							File parent = fullFile.getParentFile();
							if (parent != null)
								parent.mkdirs();
							is = new BufferedInputStream(zipfile
									.getInputStream(entry));
							int count;
							byte data[] = new byte[BUFFER];
							FileOutputStream fos = new FileOutputStream(fullFile);
							dest = new BufferedOutputStream(fos, BUFFER);
							while ((count = is.read(data, 0, BUFFER)) != -1) {		
								dest.write(data, 0, count);
							}

						} else {
							// Only this one level is created. Missing parents of a file entry are
							// created with mkdirs above.
							fullFile.mkdir();
						}
					} finally {
						// dest is closed first so its buffer is flushed to the file. Both streams
						// are closed even when the copy fails.
						if (dest != null) {
							dest.close();
						}
						if (is != null) {
							is.close();
						}
					}
				}
			} finally {
				zipfile.close();
			}
			// This is the last entry processed, which may be a directory.
			return fullFile;
		}

	/**
	 * check if the zipped file contains a single zip file
	 *   
	 * @param archive
	 * @return the result
	 * @throws IOException if the zipped file does not exists
	 */
	public static boolean isDoubleZipFile(File archive) throws IOException {		
		if (!archive.isFile()) {
			throw new FileNotFoundException("File " + archive //$NON-NLS-1$
					+ " does not exists"); //$NON-NLS-1$					
		}

		ZipFile zipFile = new ZipFile(archive);
		try {
			ZipEntry entry = null;
			Enumeration<? extends ZipEntry> e = zipFile.entries();

			// Counting starts at 1, so the second entry makes the count exceed 1 and returns
			// false. An empty archive leaves entry null and also gives false.
			int elementCount = 1;
			while (e.hasMoreElements()) {
				if (elementCount++ > 1) {
					return false;
				}
				entry = e.nextElement();	
			}

			if (entry != null && !entry.isDirectory()) {
				String fileName = entry.getName();
				if (fileName.endsWith(".zip")) { //$NON-NLS-1$
					return true;
				}			
			}
			return false;
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Unzip the <code>archive</code> to the tmpdir folder
	 * @param archive
	 *            input zip file
	 */
	public static File unzipToTmpdir(File archive) throws IOException {
		// Entries go directly into the temp folder, without a subfolder of their own.
		File tempDir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$		
		return unzip(archive, tempDir);	
	}
}
