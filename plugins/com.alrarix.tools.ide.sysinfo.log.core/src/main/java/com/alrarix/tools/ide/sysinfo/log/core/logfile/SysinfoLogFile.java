/*
 * Abstract base for a log of target data records kept as Java serialized objects at an EFS URI.
 * The two static getInstance factories choose the format: a new log always gets a
 * SysinfoLogFileV2, while an existing file is checked by its first three bytes and opened as V1 or
 * V2. A subclass's openForRead sets inputStream, and readData then pulls one record per call from
 * it. readData keeps the last element and refresh index it saw in shared fields, so a record can
 * leave them out when they have not changed. If inputStream is not set, readData throws
 * IOException.
 */
package com.alrarix.tools.ide.sysinfo.log.core.logfile;

import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class SysinfoLogFile {

	/**
	 * Location of the log in any EFS file system; the subclass constructors set it.
	 */
	protected URI uri;
	
	/**
	 * Header read from or written to the file; readHeader implementations fill it in.
	 */
	protected SysinfoLogFileInfo info;

	protected ObjectOutputStream tempStream;
	
	protected ObjectInputStream inputStream;

	protected ITargetDataElement currentOutputElement;
	
	/**
	 * Last element that readData read; records that start with an index or key reuse it.
	 */
	protected ITargetDataElement currentInputElement;
	
	protected IRefreshIndex currentOutputIndex;
	
	/**
	 * Last refresh index that readData read; records that start with a key reuse it.
	 */
	protected IRefreshIndex currentInputIndex;
	
	protected ITargetModel model;
		
	// Log write support
	public abstract void openForWrite(ITargetModel target) throws CoreException, IOException;
	public abstract void setAttribute(String key, String value) throws IOException;
	protected abstract void writeHeader(ObjectOutputStream stream) throws IOException;
	
	public abstract void openForRead(ITargetModel target) throws CoreException, IOException;
	protected abstract SysinfoLogFileInfo readHeader(InputStream stream) throws IOException, ClassNotFoundException;
	public abstract ISysinfoLogFileInfo getInfo() throws CoreException, IOException;
	public abstract void writeData(ITargetDataElement elements, IRefreshIndex index, DataKey key,
			Object data) throws IOException;
	public abstract void close(IProgressMonitor monitor) throws IOException, CoreException;
	protected abstract ObjectInputStream getObjectInputStream(InputStream is) throws IOException;
	protected abstract ObjectOutputStream getObjectOutputStream(OutputStream os) throws IOException;
	
	/**
	 * Used for new logs, so the version check is skipped and the V2 format is always used.
	 */
	public static SysinfoLogFile getInstance(
			final URI uri,
			final DataKey [] dataKeys,
			final String sysName) throws CoreException, IOException  {
		return new SysinfoLogFileV2(uri, dataKeys, sysName);
	}
	
	/**
	 * Opens an existing log, picking the class from the file's leading bytes; a missing file gives
	 * FileNotFoundException.
	 */
	public static SysinfoLogFile getInstance(final URI uri) throws CoreException, IOException {
		IFileStore store = EFS.getStore(uri);
		IFileInfo fi = store.fetchInfo();

		if(!fi.exists()) {
			throw new FileNotFoundException("Log file "+uri+" does not exist.");
		}
		
		// A file shorter than three bytes makes readFully throw EOFException, so no instance is
		// returned.
		int version = checkVersion(store);
		
		if(version == 1) {
			return new SysinfoLogFileV1(uri);
		}
		
		return new SysinfoLogFileV2(uri);
	}
	
	/**
	 * Defaults to 1, so any file without the V2 prefix is treated as V1; the stream is closed in
	 * finally even when the read fails.
	 */
	private static int checkVersion(IFileStore store) throws IOException, CoreException {
		int version = 1;
		
		InputStream is = null;
		try {
			is = store.openInputStream(EFS.NONE, null);
			byte [] b = new byte[3];
			readFully(is, b);
			// Version 2 files start with "<qn"
			if(b[0] == 0x3c && b[1] == 0x71 && b[2] == 0x6e) {
				version = 2;
			}			
		} finally {
			if(is != null) {
				is.close();
			}
		}			
		return version;
		
	}

	/**
	 * A single read may return fewer bytes than asked for, so the loop moves the offset forward
	 * until the buffer is full; for example, 2 bytes then 1 byte fill a 3-byte buffer in two
	 * passes. A negative count means the stream ended early.
	 */
	private static void readFully(InputStream in, byte[] b) throws IOException {
		int len = b.length;
		int off = 0;
		while(len > 0) {
			int count = in.read(b, off, len);
			if(count < 0) {
				throw new EOFException();
			}
			off += count;
			len -= count;
		}
	}

	public URI getURI() {
		return uri;
	}

	public static void delete(URI uri, IProgressMonitor monitor) throws CoreException {
		IFileStore store = EFS.getStore(uri);
		store.delete(EFS.NONE, monitor);
	}
	
	/**
	 * Each record is one to three prefix objects followed by a data object. The type of the first
	 * object sets the layout: an element is followed by an index and a key, an index is followed
	 * by a key, and a key stands alone. At the end of the log, readObject throws EOFException,
	 * which reaches the caller as an IOException.
	 */
	public SysinfoLogFileData readData() throws IOException {
		
		if(inputStream == null) {
			throw new IOException("Log file not open for reading");
		}
		
		try {
			Object obj = inputStream.readObject();
			
			DataKey key = null;
			
			if(obj instanceof ITargetDataElement) {
				currentInputElement = (ITargetDataElement)obj;
				// The index that follows an element must be a RefreshIndex, or the cast throws
				// ClassCastException.
				currentInputIndex = (RefreshIndex)inputStream.readObject();
				key = (DataKey)inputStream.readObject();
			} else if (obj instanceof IRefreshIndex) {
				currentInputIndex = (RefreshIndex)obj;
				key = (DataKey)inputStream.readObject();
			} else if (obj instanceof DataKey) {
				key = (DataKey)obj;
			} else {
				throw new IOException("Unexpected data in file");
			}
			
			Object data = inputStream.readObject();
						
			// If the first record starts with an index or a key, the element (and perhaps the
			// index) in the result is null.
			return new SysinfoLogFileData(currentInputElement, currentInputIndex, key, data);
		} catch (ClassNotFoundException e) {
			SysinfoLogCorePlugin.log(e);
			throw new IOException("Unexpected data in file: " + e.getMessage(), e);
		}
	}
}
