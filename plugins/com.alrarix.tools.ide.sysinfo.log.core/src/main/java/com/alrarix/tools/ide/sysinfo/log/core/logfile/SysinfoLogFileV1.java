/*
 * Read-only support for the legacy log layout: the bytes 'S','I','L', two version bytes, a
 * serialized SysinfoLogFileInfo, then the records that readData reads. Every write operation
 * throws UnsupportedOperationException. openForRead keeps a TargetModelInputStream bound to the
 * model and leaves it positioned just after the header, ready for readData. getInfo opens its own
 * plain ObjectInputStream only to read the header and closes it afterwards; close releases the
 * stream that openForRead opened.
 */
package com.alrarix.tools.ide.sysinfo.log.core.logfile;

import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.TargetModelInputStream;

import java.io.BufferedOutputStream;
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
import org.eclipse.core.runtime.Status;

class SysinfoLogFileV1 extends SysinfoLogFile {

	/**
	 * Magic bytes that readHeader compares one by one against the start of the file.
	 */
	private static final byte [] HEADER = { 'S', 'I', 'L' };
	/**
	 * Only the length of this array is used, to size the version bytes that readHeader consumes;
	 * the bytes read are not compared with it.
	 */
	private static final byte [] VERSION = { '1', '1' };

	
	/**
	 * Only stores the URI; the file is not touched until openForRead or getInfo is called.
	 */
	public SysinfoLogFileV1(final URI uri) throws CoreException, IOException {
		super();
		this.uri = uri;
	}
	
	public void openForWrite(ITargetModel target) throws CoreException, IOException  {
			throw new UnsupportedOperationException("Unsupported Operation");
	}
	
	/**
	 * Stores the model first, because getObjectInputStream depends on it. If the header fails to
	 * read, the stream is closed and the error is rethrown; a ClassNotFoundException is wrapped in
	 * a CoreException.
	 */
	public void openForRead(ITargetModel target) throws CoreException, IOException {
		model = target;
		IFileStore store = EFS.getStore(uri);
		IFileInfo fi = store.fetchInfo();

		if(!fi.exists()) {
			throw new FileNotFoundException("Log file "+uri+" does not exist.");
		}

		try {
			// The same model-bound stream reads both the header and, later, every record through
			// readData.
			inputStream = new TargetModelInputStream(target, store.openInputStream(EFS.NONE, null));
			
			try {
				info = readHeader(inputStream);
			} catch (IOException e) {
				try {
					if(inputStream != null) {
						inputStream.close();
					}
				} catch (IOException e2) {
					// Ignore these because we've failed already
				}
				
				throw e;
			}
			
		} catch (ClassNotFoundException e) {
			try {
				if(inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e2) {
				// Ignore these because we've failed already
			}
			
			throw new CoreException(new Status(Status.ERROR, SysinfoLogCorePlugin.getUniqueIdentifier(), -1, "Error reading log file: ", e));
		}
	}
	
	public void setAttribute(String key, String value) throws IOException {
		throw new UnsupportedOperationException("Unsupported Operation");
	}
	
	protected void writeHeader(ObjectOutputStream stream) throws IOException {
		throw new UnsupportedOperationException("Unsupported Operation");
	}
	
	protected SysinfoLogFileInfo readHeader(InputStream in) throws IOException, ClassNotFoundException {
		// The stream must be an ObjectInputStream, or this cast throws ClassCastException.
		ObjectInputStream stream = (ObjectInputStream)in;
		try {

			byte [] header = new byte[HEADER.length];
			// Reads the raw magic bytes from the object stream before any object appears.
			stream.readFully(header);

			if(header[0] != HEADER[0]
			   || header[1] != HEADER[1] || header[2] != HEADER[2]) {
				throw new IOException("Not a system info log file");
			}

			byte [] version = new byte[VERSION.length];
			// The version bytes are consumed only to skip them; the deserialized info carries its
			// own version, which its readObject uses for migration.
			stream.readFully(version);
			SysinfoLogFileInfo info = (SysinfoLogFileInfo)stream.readObject();
			
			return info;
		
		} catch (IOException e) {
			try {
				if(stream != null) {
					stream.close();
				}
			} catch (IOException e2) {
				// Ignore these because we've failed already
			}
			
			stream = null;
			
			throw e;
		}
	}
	
	/**
	 * Works whether or not the file is open for reading, because it uses its own stream. That
	 * stream is not bound to a model, and it is closed in finally on every path.
	 */
	public ISysinfoLogFileInfo getInfo() throws CoreException, IOException {
		IFileStore store = EFS.getStore(uri);
		IFileInfo fi = store.fetchInfo();
		
		if(!fi.exists()) {
			throw new FileNotFoundException("Log file "+uri+" does not exist.");
		}

		ObjectInputStream inputStream = null;
		ISysinfoLogFileInfo result = null;
		
		try {
			inputStream = new ObjectInputStream(store.openInputStream(EFS.NONE, null));
			result = readHeader(inputStream);
		} catch (ClassNotFoundException e) {
			throw new CoreException(new Status(Status.ERROR, SysinfoLogCorePlugin.getUniqueIdentifier(), -1, "Error reading log file", e));
		} finally {
			if(inputStream != null) {
				inputStream.close();
			}
		}
		
		return result;
	}

	
	/**
	 * Can be called more than once; clearing the field makes any later readData call throw "not
	 * open for reading".
	 */
	public void close(IProgressMonitor monitor) throws IOException, CoreException {
		if(inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
	}

	public void writeData(ITargetDataElement element, IRefreshIndex index, DataKey key, Object data) throws IOException {
		throw new UnsupportedOperationException("Unsupported Operation");
	}

	/**
	 * Wraps the output in a 2048-byte buffer before object serialization.
	 */
	protected ObjectOutputStream getObjectOutputStream(OutputStream os) throws IOException {
		return new ObjectOutputStream(new BufferedOutputStream(os, 2048));
	}

	/**
	 * Uses the model stored by openForRead, so it is null if openForRead has not been called.
	 */
	protected ObjectInputStream getObjectInputStream(InputStream is) throws IOException {
		return new TargetModelInputStream(model, is);
	}
}
