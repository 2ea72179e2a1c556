/*
 * Extracts zip archives onto disk and checks whether an archive only wraps another zip. unzip
 * writes each entry under a destination directory, creates missing parent directories and rejects
 * entry paths that resolve outside it; unzipToTmpdir does the same into the JVM temp directory,
 * and isDoubleZipFile tests for a single file entry whose name ends in .zip.
 */
package com.alrarix.tools.ide.remotepackage.ui.internal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Zipper {
	/**
	 * Size in bytes of the copy buffer and of the buffered output stream.
	 */
	static final int BUFFER = 4096;

	
	@SuppressWarnings("boxing")
	public static File unzip(File archive, File destination) throws IOException {
		// A missing archive, or one that is a directory, is rejected before the ZipFile is opened.
		if (!archive.isFile()) {
			throw new FileNotFoundException("File " + archive + 
					" does not exists");
		}
		ZipFile zipfile = new ZipFile(archive);
		try {
		Enumeration< ? extends ZipEntry> e = zipfile.entries();
		File fullFile = null;
		while (e.hasMoreElements()) {
			ZipEntry entry = null;
			BufferedOutputStream dest = null;
			BufferedInputStream is = null;
			try {
				entry = e.nextElement();
				String name = entry.getName();

				File file = new File(name);
				// The entry name is appended to the destination path as it stands, so the
				// canonical check below decides whether names with .. segments stay inside.
				fullFile = new File(destination + File.separator + file);
				// reject entries that would end up outside the destination directory
				if (!fullFile.getCanonicalFile().toPath().startsWith(destination.getCanonicalFile().toPath())) {
					// Path.startsWith compares whole name elements, so /tmp/out2/x does not count
					// as inside /tmp/out; extraction stops at the first such entry.
					throw new IOException("Entry " + name + " is outside of the target directory");
				}
				if (!entry.isDirectory()) {
					File parent = fullFile.getParentFile();
					if (parent != null) {
						// Parents are created here because an archive need not list a directory
						// entry before the files in it.
						parent.mkdirs();
					}
					is = new BufferedInputStream(zipfile.getInputStream(entry));
					
					int count;
					byte data[] = new byte[BUFFER];
					
					FileOutputStream fos =  new FileOutputStream(fullFile);
					dest = new BufferedOutputStream(fos, BUFFER);
					while ((count = is.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}										
					
				} else {
					fullFile.mkdir();
				}
			} finally {
				// Both streams are closed for each entry even when copying fails, before the
				// exception leaves the loop.
				if (dest != null) {
					dest.close();
				}
				if (is != null) {
					is.close();
				}
			}
		}
		// Returns the file of the last entry in archive order, or null when the archive has no
		// entries.
		return fullFile;
		} finally {
			zipfile.close();
		}
	}

	
	public static boolean isDoubleZipFile(File archive) throws IOException {
		if (!archive.isFile()) {
			throw new FileNotFoundException("File " + archive + 
					" does not exists");
		}

		ZipFile zipFile = new ZipFile(archive);
		try {
		ZipEntry entry = null;
		Enumeration< ? extends ZipEntry> e = zipFile.entries();
		// The counter starts at 1 and grows on each pass: one entry passes the check at 1, while a
		// second entry sees 2 > 1 and makes the method return false at once.
		int elementCount = 1;
		while (e.hasMoreElements()) {
			if (elementCount++ > 1) {
				return false;
			}
			entry = e.nextElement();
		}
		
		// True only for exactly one entry that is a file whose name ends in .zip; an empty archive
		// leaves entry null and gives false.
		if (entry != null && !entry.isDirectory()) {
			if (entry.getName().endsWith(".zip")) {
				return true;
			}
		}
		
		return false;
		} finally {
			zipFile.close();
		}
	}

	
	public static File unzipToTmpdir(File archive) throws IOException {
		// Extracts straight into java.io.tmpdir, not into a new subdirectory, and returns whatever
		// unzip returns.
		File tempDir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
		return unzip(archive, tempDir);
	}
}
