/*
 * Presents a file or directory on a remote QConn target as an Eclipse file store, addressed by a
 * URI. The URI's authority names the target connection and its path is the remote path. Each
 * operation gets the TargetServiceFile for that authority from QconnFileManager, makes one or a
 * few remote calls, and turns an IOException into a CoreException. On a SocketException the
 * service is disposed first, so the manager's next lookup builds a fresh one. Streams wrap a
 * remote descriptor that stays open until the caller closes the stream, and child and parent
 * stores are new instances with this scheme and authority.
 */
package com.alrarix.tools.ide.target.qconn.internal.filesystem.core;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.ITargetPath;
import com.alrarix.tools.utils.target.RemoteIOException;
import com.alrarix.tools.utils.target.TargetPath;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileInfo;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Implementation of IFileStore that is backed by files and directories on
 * a remote QConn target.
 *
 */
public class QconnFileStore extends FileStore {

    /**
     * Full location of this store; its authority is the key passed to
     * QconnFileManager.getFileService and is copied into every child and parent URI and checked by
     * move.
     */
    private final URI uri;
    /**
     * Remote path parsed once from the URI path in the constructor; the name, child and parent
     * derivations and the path-based remote calls read it.
     */
    private final ITargetPath path;

    /**
     * Output stream that writes directly to an open QConn file descriptor
     *
     */
    public class QconnFileOutputStream extends OutputStream {
        /**
         * Descriptor this stream writes to; the stream owns it from construction, and close
         * releases it on the target.
         */
        private final TargetServiceFile.TargetFileDescriptor fd;

        /**
         * Constructor.
         *
         * @param file open file descriptor
         */
        public QconnFileOutputStream(TargetServiceFile.TargetFileDescriptor file) {
            fd = file;
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[], int, int)
         */
        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Each call goes straight to TargetServiceFile; this class does no buffering of its
            // own.
            TargetServiceFile.write(fd, b, off, len);
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(byte[])
         */
        @Override
        public void write(byte[] b) throws IOException {
            TargetServiceFile.write(fd, b);
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#write(int)
         */
        @Override
        public void write(int b) throws IOException {
            TargetServiceFile.write(fd, b);
        }

        /* (non-Javadoc)
         * @see java.io.OutputStream#close()
         */
        @Override
        public void close() throws IOException {
            // Closing the stream is what releases the descriptor opened by openOutputStream, so
            // callers must close it.
            TargetServiceFile.close(fd);
        }
    }

    /**
     * Input stream that reads directly from an open QConn file descriptor
     *
     */
    public class QconnFileInputStream extends InputStream {
        /**
         * Descriptor this stream reads from, owned by the stream until close.
         */
        private final TargetServiceFile.TargetFileDescriptor fd;

        /**
         * Constructor.
         *
         * @param file open file descriptor
         */
        public QconnFileInputStream(TargetServiceFile.TargetFileDescriptor file) {
            fd = file;
        }

        /* (non-Javadoc)
         * @see java.io.InputStream#read()
         */
        @Override
        public int read() throws IOException {
            // Returns whatever TargetServiceFile.read gives; childNames stops its loop when the
            // array form of this call returns -1.
            return TargetServiceFile.read(fd);
        }

        /* (non-Javadoc)
         * @see java.io.InputStream#read(byte[])
         */
        @Override
        public int read(byte[] b) throws IOException {
            return TargetServiceFile.read(fd, b);
        }

        /* (non-Javadoc)
         * @see java.io.InputStream#read(byte[], int, int)
         */
        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Offset and length are forwarded to the service as given.
            return TargetServiceFile.read(fd, b, off, len);
        }

        /* (non-Javadoc)
         * @see java.io.InputStream#close()
         */
        @Override
        public void close() throws IOException {
            // Releases the descriptor opened by openInputStream.
            TargetServiceFile.close(fd);
        }

    }

    /**
     * Constructor
     *
     * @param uri URI of the remote file
     */
    public QconnFileStore(URI uri) {
        this.uri = uri;
        // uri must be non-null; the assertion only fires with assertions enabled, and the getPath
        // call on the next line needs a non-null uri in any case.
        assert (uri != null);
        // Only the path part becomes a TargetPath. For example, a URI with authority "t1" and path
        // "/tmp/a.txt" stores /tmp/a.txt here, while "t1" stays in uri.
        this.path = new TargetPath(uri.getPath());
    }

    /**
     * Returns path that remote agent can recognize
     *
     * @return QConn remote path
     */
    private String getRemotePath() {
        // This portable string is the form passed to lstat, readlink, rm, mkdir, chmod, mv, open
        // and creat.
        return path.toPortableString();
    }

    /**
     * Get path
     *
     * @return path
     */
    private ITargetPath getPath() {
        return path;
    }


    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#childNames(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public String[] childNames(int options, IProgressMonitor monitor)
            throws CoreException {
        // Raw list that gathers names across all buffer reads and is turned into a String[] at the
        // end.
        ArrayList result = new ArrayList();

        try {
            TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
          
            TargetServiceFile.TargetFileDescriptor opendir = null;
            try {
                // The directory is opened by the URI path and its descriptor is read like a file,
                // giving names ended by '\r'.
                opendir = service.opendir(uri.getPath());
                int readLen; 
                byte[] buffer = new byte[8192];
                // Holds any partial name left at the end of one read, because a name can span two
                // 8192-byte reads.
                String str = "";
                while(-1 != (readLen = TargetServiceFile.read(opendir, buffer))) {
                    str += new String(buffer, 0, readLen);
                    
                    int startLine = 0;
                    int endLine = 0;
                    // Each '\r' ends one name, and a '\n' after it appears as the first character
                    // of the next name and is skipped. For example, "a\r\nb\r" gives endLine 1 and
                    // name "a"; then startLine 2 sees '\n' and moves to 3, and endLine 4 gives
                    // "b".
                    while((endLine = str.indexOf('\r', startLine)) >= 0) {
                        if(str.charAt(startLine) == '\n') {
                            startLine++;
                        }
                        String objName = str.substring(startLine, endLine);
                        // The "." and ".." entries are dropped, so only real children are
                        // returned.
                        if(!"..".equals(objName) && !".".equals(objName)) {
                            result.add(objName);
                        }
                        startLine = endLine + 1;
                    }
                    
                    // Keeps the unterminated tail for the next read; in the example above
                    // startLine is 5 and str becomes empty.
                    str = str.substring(startLine);
                }
            } finally {
                // The directory descriptor is closed whether reading ended or failed. A close
                // error is ignored so it cannot replace the original exception or the result.
                if(opendir != null) {
                    try {
						TargetServiceFile.close(opendir);
					} catch (IOException e) { }
                }
            }
        } catch (IOException e) {
        	// After a socket failure the service for this authority is disposed, so the next
        	// lookup builds a new one; errors while disposing are ignored.
        	if(e instanceof SocketException) {
        		try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) { }
        	}
            throw new CoreException(new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
                    "Error fetching children", e));
        } 

        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#fetchInfo(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IFileInfo fetchInfo(int options, IProgressMonitor monitor)
            throws CoreException {
        // Starts with only the name set, taken from the last path segment. If lstat fails with a
        // RemoteIOException this object is returned as it is, so exists() reports false.
        org.eclipse.core.filesystem.provider.FileInfo fileInfo = new org.eclipse.core.filesystem.provider.FileInfo(getName());
        try {
            TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
            // lstat reports a symbolic link's own mode rather than that of its target, and the
            // link test below relies on this.
            TargetServiceFile.TargetStat stat = service.lstat(getRemotePath());
            
            // Directory test on the file-type bits (0170000) of the octal mode.
            fileInfo.setDirectory((stat.mode & 0170000 /* __S_IFMT */) == 0040000 /* __S_IFDIR */);
            fileInfo.setLastModified(stat.mtime);
            fileInfo.setLength(stat.size);
            fileInfo.setExists(true);
            // A file counts as executable when any of the user, group or other execute bits is
            // set, and as read-only only when none of the three write bits is. For example, mode
            // 0100644 is a plain file that is writable and not executable.
            fileInfo.setAttribute(EFS.ATTRIBUTE_EXECUTABLE, (stat.mode & 0111 /* S_IXUSR | S_IXGRP | S_IXOTH */) != 0);
            fileInfo.setAttribute(EFS.ATTRIBUTE_READ_ONLY, (stat.mode & 0222 /* _S_IWRITE */) == 0);
            // All the link mask bits must be set; for example 0120777 passes, and the link target
            // is then read with a second remote call.
            if((stat.mode & 0120000 /*S_IFLNK*/) == 0120000) { // S_ISLNK
                fileInfo.setStringAttribute(EFS.ATTRIBUTE_LINK_TARGET, service.readlink(getPath().toPortableString()));
                fileInfo.setAttribute(EFS.ATTRIBUTE_SYMLINK, true);
            }
        } catch (IOException e) {
        	if(e instanceof SocketException) {
        		try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) { }
        	}
            // A RemoteIOException is not rethrown; the info is returned instead, and mkdir and
            // openOutputStream use it as an existence check. Other I/O errors become a
            // CoreException.
            if (!(e instanceof RemoteIOException)) {
                throw new CoreException(new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
                        "Error fetching stat info", e));
            }
        } 

        return fileInfo;
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#getChild(org.eclipse.core.runtime.IPath)
     */
    public IFileStore getChild(IPath path) {
        // Delegates through the portable string, so a multi-segment relative path is appended in
        // one step.
        return getChild(path.toPortableString());
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#getChild(java.lang.String)
     */
    public IFileStore getChild(String name) {
        try {
            // Appends to this store's path and keeps the scheme and authority; for example "/tmp"
            // plus "a.txt" gives a store for /tmp/a.txt on the same target. Returns null if the
            // parts cannot form a URI.
            String childPath = getPath().append(name).toPortableString();
            return new QconnFileStore(
                    new URI(uri.getScheme(), uri.getAuthority(), childPath, null, null));
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#getName()
     */
    public String getName() {
        // The root has no last segment, so it is named "/".
        return getPath().lastSegment() == null ? "/" : getPath().lastSegment();
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#getParent()
     */
    public IFileStore getParent() {
        // The root has no parent; any other path loses its last segment, so /tmp/a.txt yields
        // /tmp.
        if (getPath().isRoot()) {
            return null;
        } else {
            ITargetPath parent = getPath().removeLastSegments(1);
            try {
                return new QconnFileStore(
                            new URI(uri.getScheme(), uri.getAuthority(), parent.toPortableString(), null, null));
            } catch (URISyntaxException e) {
                return null;
            }
        }
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#delete(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void delete(int options, IProgressMonitor monitor)
            throws CoreException {
        try {
            // The options and monitor are not used; the removal is a single rm call on the target.
            QconnFileManager.getDefault().getFileService(uri.getAuthority()).rm(getRemotePath(), 1);
        } catch (IOException e) {
        	if(e instanceof SocketException) {
        		try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) { }
        	}
            throw new CoreException(new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
                    "Error deleting file", e));
        }
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#mkdir(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IFileStore mkdir(int options, IProgressMonitor monitor)
            throws CoreException {
        try {
            TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
            // The path is checked first so that an existing path is not an error. In both cases
            // this store is returned, whether or not a directory with mode 0777 was created.
            if(!fetchInfo().exists()) {
                service.mkdir(getRemotePath(), 0777);
            }
            return this;
        } catch (IOException e) {
        	if(e instanceof SocketException) {
        		try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) { }
        	}
            throw new CoreException(new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
                    "Error deleting file", e));
         }
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#putInfo(org.eclipse.core.filesystem.IFileInfo, int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void putInfo(IFileInfo info, int options, IProgressMonitor monitor)
            throws CoreException {
        try {
            TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
            // Attributes change only when SET_ATTRIBUTES is in options.
            if((options & EFS.SET_ATTRIBUTES) != 0) {
                // Sets only the owner bits: execute adds 0100, read-only gives 0400 and writable
                // gives 0600. For example, executable and writable gives 0700 and neither flag
                // gives 0600, so any group or other bits are cleared by the chmod.
                int mode = info.getAttribute(EFS.ATTRIBUTE_EXECUTABLE) ? 0100 : 000;
                mode |= info.getAttribute(EFS.ATTRIBUTE_READ_ONLY) ? 0400 : 0600;
                service.chmod(getRemotePath(), mode);
            }
            if((options & EFS.SET_LAST_MODIFIED) != 0) {
                // the modification time is read but not applied on the target
                info.getLastModified();
            }
        }  catch (IOException e) {
        	if(e instanceof SocketException) {
        		try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) { }
        	}
            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1,
                    "Error ("+path+")", e));
         }
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#move(org.eclipse.core.filesystem.IFileStore, int, org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public void move(IFileStore destination, int options,
            IProgressMonitor monitor) throws CoreException {
        // The remote mv shortcut applies only when the destination is another QConn store with the
        // same scheme and target; any other destination goes straight to the generic FileStore
        // move.
        if (destination instanceof QconnFileStore
                && destination.toURI().getScheme().equals(uri.getScheme())
                && destination.toURI().getAuthority().equals(uri.getAuthority())) {
            try {
                // options are not passed to mv, and a successful rename returns at once.
                QconnFileManager.getDefault().getFileService(uri.getAuthority()).mv(getRemotePath(), ((QconnFileStore)destination).getRemotePath());
                return;
            } catch (IOException e) {
            	// A failed mv is not rethrown: after a socket error disposes the service, control
            	// falls through to super.move below.
            	if(e instanceof SocketException) {
            		try {
    					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
    				} catch (IOException e1) { }
            	}
            	// do a normal copy 
            } 
        }
        super.move(destination, options, monitor);
    }

    /**
     * @see org.eclipse.core.filesystem.provider.FileStore#openInputStream(int, org.eclipse.core.runtime.IProgressMonitor)
     */
    public InputStream openInputStream(int options, IProgressMonitor monitor)
            throws CoreException {
        try {
            TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
           	// The returned stream owns this descriptor, and the caller must close the stream to
           	// release it.
           	TargetServiceFile.TargetFileDescriptor file = service.open(getRemotePath(), 1);
            return new QconnFileInputStream(file);
        } catch (IOException e) {
        	if(e instanceof SocketException) {
        		try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) { }
        	}
            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1,
                    "Error ("+path+")", e));
         }
    }

    public OutputStream openOutputStream(int options,
            IProgressMonitor monitor) throws CoreException {
        try {
            TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
            TargetServiceFile.TargetFileDescriptor file;
            // An existing file is opened for writing and truncated, or with EFS.APPEND positioned
            // at its end; otherwise it is created with 0600. A RemoteIOException in fetchInfo
            // counts as not existing, so that case also goes to creat.
            if(fetchInfo().exists()) {
                // APPEND chooses O_APPEND instead of O_TRUNC, and the seek to SEEK_END then puts
                // the write position at the current end.
                boolean append = (options & EFS.APPEND) != 0;
            	file = service.open(getRemotePath(), TargetServiceFile.O_WRONLY | (append ? TargetServiceFile.O_APPEND : TargetServiceFile.O_TRUNC));
                if(append)
                    TargetServiceFile.seek(file, 0, TargetServiceFile.SEEK_END);
            } else {
                file = service.creat(getRemotePath(), 0600);
            }

            return new QconnFileOutputStream(file);
        } catch (IOException e) {
        	if(e instanceof SocketException) {
        		try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) { }
        	}
            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1,
                    "Error ("+path+")", e));
         }
    }

    /**
     * Returns the URI given to the constructor.
     */
    public URI toURI() {
        return uri;
    }
}
