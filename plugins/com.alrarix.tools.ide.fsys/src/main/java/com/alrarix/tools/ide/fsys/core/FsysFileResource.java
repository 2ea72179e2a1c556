/*
 * Represents one file on a remote target and moves its bytes through the target file service. open
 * stores a descriptor in the inherited fd field and the mode in nOpenMode. read, write and seek
 * refuse to run without that descriptor, and close releases it. The path, connection and target
 * all come from the parent folder. Copying opens this file for reading and wraps it in an
 * FsysInputStream. It then asks the destination folder to create the new file and pumps 64 KiB
 * chunks into an FsysOutputStream while reporting progress.
 */
package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class FsysFileResource extends FsysResource implements Cloneable {
	private static final String TEXT_WRONG_STATE = "FsysFolderResource.msg_wrong_state"; //$NON-NLS-1$
	
	/**
	 * Chunk size for both copy streams and for the copy buffer: 0x10000 = 65536 bytes. It is also
	 * the unit of copy progress, one unit per full chunk.
	 */
	private static final int buffSize = 0x10000;
	
	public FsysFileResource(String name, FsysFolderResource parent) {
		super(name, parent);
	}
	

	public InputStream getContents() throws CoreException {
		return null;
	}

	public IPath getFullPath() {
		return getParent().getFullPath().append(getName());
	}

	public boolean exists() {
		return false;
	}

	public QConnDescriptor getConnection() throws IOException {
		return getParent().getConnection();
	}

	public IProject getTarget() {
		return getParent().getTarget();
	}
	
	public void open(int mode) throws IOException {
		// The mode is kept in nOpenMode, and close resets it to 0. No earlier descriptor is closed
		// here, so callers close before opening again.
		fd = getTargetServiceFile().open(getFullPath().toString(), mode );
		nOpenMode = mode;
	}
	
	public void close() {
		// Closing a resource that is not open does nothing. An error from the service is logged,
		// not thrown, and fd and mode are reset either way, so the file can be opened again.
		if ( fd != null ) {
			try {
				TargetServiceFile.close(fd);
			} catch (IOException ioe) {
				FsysPlugin.log(ioe);
			}
			fd = null;
			nOpenMode = 0;
		}
	}

	public int read(byte[] buff, int off, int len) throws IOException {
		// The open check comes first, so a call on a closed file fails with a message instead of
		// passing a null descriptor to the service. The same check guards seek and write.
		if ( !isOpen() ) {
			throw new IOException(Messages.getString(TEXT_WRONG_STATE));
		}
		// The byte count comes straight from the target service.
		return TargetServiceFile.read(fd, buff, off, len);
	}
	
	public int seek(int offset, int whence) throws IOException {
		if ( !isOpen() ) {
			throw new IOException(Messages.getString(TEXT_WRONG_STATE));
		}
		// The service's seek result is narrowed to int.
		return (int)TargetServiceFile.seek(fd, offset, whence);
	}
	
	public int write(byte[] buff, int off, int len) throws IOException {
		if ( !isOpen() ) {
			throw new IOException(Messages.getString(TEXT_WRONG_STATE));
		}
		return TargetServiceFile.write(fd, buff, off, len);
	}
	
	public void flush() {
		
	}
	
	/**
	 * The stat info read after opening supplies the permission mode for the new file and the total
	 * size for progress. The finally block closes the stream, and with it this file, even when
	 * copy throws.
	 */
	public void copy(IFsysResource dest, String newName, FsysOperationSupport opSupport, IProgressMonitor monitor) throws IOException {
		FsysInputStream in = null;
		try {
			// open for reading
			open(1);
			in = new FsysInputStream(this, buffSize);
			TargetServiceFile.TargetStat statInfo = getStatInfo(true);
			monitor.setTaskName(Messages.getString("FsysFileResource.msgCopy") + getFullPath().toString()); //$NON-NLS-1$
			copy( in, dest, newName, statInfo.mode, statInfo.size, monitor);
		} finally {
			if ( in != null ) {
				in.close();
			}
		}
		
	}
		
	/**
	 * Static, so any InputStream can be copied into a folder. dest must be a FsysFolderResource,
	 * otherwise an IOException is thrown. Cancelling the monitor stops the loop after the current
	 * chunk, and whatever was written so far stays in the new file.
	 */
	public static void copy(InputStream in, IFsysResource dest, String newName, int mode, long srcLen, IProgressMonitor monitor) throws IOException {
		FsysOutputStream out = null;
		try {
			if ( dest instanceof FsysFolderResource ) {
				FsysFileResource newFile = null;
				FsysFolderResource destinationFolder = (FsysFolderResource)dest;
				newFile = destinationFolder.createFile(newName, mode);
				out = new FsysOutputStream(newFile, buffSize); 
				byte[] buffer = new byte[buffSize];
				int readLen;
				long writeLen = 0;
				int pDone = 0;
				// The progress total counts whole chunks only: srcLen 200000 gives 200000 / 65536
				// = 3 units.
				monitor.beginTask(Messages.getString("FsysFileResource.Copy") + " " + newName,  (int)(srcLen / buffSize)); //$NON-NLS-1$ //$NON-NLS-2$
				while ( (readLen=in.read(buffer)) > 0 && !monitor.isCanceled()) {
					out.write(buffer, 0, readLen);
					writeLen += readLen;
					// With 131072 bytes written, newPDone is 2. If pDone was 1, worked(1) is
					// reported, so progress follows completed chunks and never counts one twice.
					int newPDone = (int)(writeLen/buffSize);
					if (newPDone - pDone > 0){
						monitor.worked(newPDone-pDone);
						pDone = newPDone;
					}
				}
			} else {
				throw new IOException(Messages.getString("FsysFolderResource.msg_wrong_obj")); //$NON-NLS-1$
			}
		} finally {
			if ( out != null ) {
				out.close();
			}
			in.close();
			monitor.done();
		}
	}

	/**
	 * A shallow copy, to be opened and closed on its own.
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable, so it is turned into an
			// unchecked error instead of being declared.
			throw new InternalError(e.getMessage());
		}
	}
}
