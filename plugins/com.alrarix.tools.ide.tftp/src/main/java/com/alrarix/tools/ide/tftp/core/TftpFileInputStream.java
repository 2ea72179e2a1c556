/*
 * Serves a file on disk as a TftpInputStream. The name is the file's path and the size is its
 * length on disk. All reads and close go to one FileInputStream, opened in the constructor; if the
 * file is missing, that constructor throws FileNotFoundException.
 */
package com.alrarix.tools.ide.tftp.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * TFTP service for a file on disk.
 */
public class TftpFileInputStream extends TftpInputStream {

	private final File fFile;

	private final FileInputStream fInput;

	public TftpFileInputStream(File file) throws FileNotFoundException {
		fFile = file;
		fInput = new FileInputStream(file);
	}

	public String getFilename() {
		return fFile.getPath();
	}

	public long getStreamSize() {
		return fFile.length();
	}

	public int read() throws IOException {
		return fInput.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return fInput.read(b, off, len);
	}

	public void close() throws IOException {
		fInput.close();
	}
}
