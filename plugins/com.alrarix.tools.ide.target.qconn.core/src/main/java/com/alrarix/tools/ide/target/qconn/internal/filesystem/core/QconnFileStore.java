/*
 * Exposes files on a remote target through the Eclipse file system API, reaching them via a
 * TargetServiceFile that QconnFileManager returns for the URI's authority. Each store holds its
 * URI and a TargetPath parsed from the URI path. Child and parent stores are new instances with
 * the same scheme and authority and an edited path. Listing, stat, mkdir, chmod, rm and mv are
 * single service calls. Opened files are wrapped in the inner stream classes, which forward their
 * reads, writes and close to the remote descriptor.
 */
package com.alrarix.tools.ide.target.qconn.internal.filesystem.core;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.fsys.core.ITargetPath;
import com.alrarix.tools.utils.target.RemoteIOException;
import com.alrarix.tools.ide.fsys.core.TargetPath;
import com.alrarix.tools.utils.target.TargetServiceFile;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetFileDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile.TargetStat;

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
import org.eclipse.core.filesystem.provider.FileInfo;
import org.eclipse.core.filesystem.provider.FileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnFileStore extends FileStore {
	/**
	 * Each read overload maps onto the matching TargetServiceFile.read call, and whatever the
	 * service returns is passed on unchanged.
	 */
	public class QconnFileInputStream extends InputStream {
		private final TargetFileDescriptor fd;

		public QconnFileInputStream(TargetFileDescriptor file) {
			this.fd = file;
		}

		@Override
		public int read() throws IOException {
			return TargetServiceFile.read(fd);
		}

		@Override
		public int read(byte[] b) throws IOException {
			return TargetServiceFile.read(fd, b);
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			return TargetServiceFile.read(fd, b, off, len);
		}

		@Override
		public void close() throws IOException {
			TargetServiceFile.close(fd);
		}
	}

	/**
	 * Each write overload maps onto the matching TargetServiceFile.write call on the descriptor
	 * given at construction.
	 */
	public class QconnFileOutputStream extends OutputStream {
		private final TargetFileDescriptor fd;

		public QconnFileOutputStream(TargetFileDescriptor file) {
			this.fd = file;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			TargetServiceFile.write(fd, b, off, len);
		}

		@Override
		public void write(byte[] b) throws IOException {
			TargetServiceFile.write(fd, b);
		}

		@Override
		public void write(int b) throws IOException {
			TargetServiceFile.write(fd, b);
		}

		@Override
		public void close() throws IOException {
			TargetServiceFile.close(fd);
		}
	}

	/**
	 * Kept whole so that child, parent and move can reuse its scheme and authority, and so that
	 * every service lookup can use its authority.
	 */
	private final URI uri;
	/**
	 * Parsed once from the URI path; the name, parent, children and remote path are all derived
	 * from it.
	 */
	private final ITargetPath path;

	public QconnFileStore(URI uri) {
		this.uri = uri;
		// The assert is checked only when assertions are enabled; a null uri would in any case
		// fail on the next line.
		assert uri != null;
		this.path = new TargetPath(uri.getPath());
	}

	/**
	 * The portable string form is what the stat, mkdir, chmod, rm, mv, open and creat calls
	 * receive.
	 */
	private String getRemotePath() {
		return path.toPortableString();
	}

	private ITargetPath getPath() {
		return this.path;
	}

	@Override
	public String[] childNames(int options, IProgressMonitor monitor) throws CoreException {
		ArrayList<String> result = new ArrayList<String>();
		try {
			TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
			TargetFileDescriptor opendir = null;
			try {
				// Opens the raw URI path rather than getRemotePath(), and the directory is then
				// read as a byte stream of names.
				opendir = service.opendir(uri.getPath());
				byte[] buffer = new byte[4096 * 2];
				int readLen;
				String str = "";
				while (-1 != (readLen = TargetServiceFile.read(opendir, buffer))) {
					str += new String(buffer, 0, readLen);

					// Names end in '\r' and may be followed by '\n', so a leading '\n' is skipped.
					// For example, str "a\r\nb\r\nc" yields "a" and "b" and leaves startLine at 5,
					// so "\nc" is carried over and joined with the next read.
					int startLine = 0;
					for (int endLine; (endLine = str.indexOf('\r', startLine)) >= 0; startLine = endLine + 1) {
						if (str.charAt(startLine) == '\n') {
							startLine++;
						}
						String objName = str.substring(startLine, endLine);
						// Self and parent entries are dropped.
						if (!"..".equals(objName) && !".".equals(objName)) {
							result.add(objName);
						}
					}
					str = str.substring(startLine);
				}

			} finally {
				// The directory descriptor is closed even when reading fails; a close error is
				// swallowed so it cannot replace the result or the original exception.
				if (opendir != null)
					try {
						TargetServiceFile.close(opendir);
					} catch (IOException e) {
						// close failed - ignored
					}
			}
		} catch (IOException e) {
			// On a socket error the service for this authority is disposed before the failure is
			// rethrown; every catch of IOException below repeats this step.
			if (e instanceof SocketException) {
				try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) {
					// exception while trying to dispose the file service,
					// ignored
				}
			}
			throw new CoreException(new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
					"Error fetching children", e));
		}
		return result.toArray(new String[result.size()]);
	}

	@Override
	public IFileInfo fetchInfo(int options, IProgressMonitor monitor) throws CoreException {
		// Only the name is set at first. If lstat fails with RemoteIOException, setExists(true) is
		// never reached, so callers see a missing file rather than an error.
		FileInfo fileInfo = new FileInfo(getName());
		try {
			TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
			TargetStat stat = service.lstat(getRemotePath());
			// Store some standard stuff; the file type field must equal S_IFDIR
			fileInfo.setDirectory((stat.mode & 0xf000) == 0x4000);
			fileInfo.setLastModified(stat.mtime);
			fileInfo.setLength(stat.size);
			fileInfo.setExists(true);
			// Also store some UNIX specifics: any execute bit, no write bit
			fileInfo.setAttribute(EFS.ATTRIBUTE_EXECUTABLE, (stat.mode & 0x49) != 0);
			fileInfo.setAttribute(EFS.ATTRIBUTE_READ_ONLY, (stat.mode & 0x92) == 0);

			// Check if link
			if ((stat.mode & 0xa000) == 0xa000) {
				fileInfo.setStringAttribute(EFS.ATTRIBUTE_LINK_TARGET,
						service.readlink(getPath().toPortableString()));
				fileInfo.setAttribute(EFS.ATTRIBUTE_SYMLINK, true);
			}
		} catch (IOException e) {
			if (e instanceof SocketException) {
				try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) {
					// exception while trying to dispose the file service,
					// ignored
				}
			}
			// Other IOExceptions are wrapped in a CoreException.
			if (!(e instanceof RemoteIOException)) {
				throw new CoreException(new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
						"Error fetching stat info", e));
			}
		}
		return fileInfo;
	}

	@Override
	public IFileStore getChild(IPath path) {
		return getChild(path.toPortableString());
	}

	@Override
	public IFileStore getChild(String name) {
		try {
			// The name may hold several segments when this is reached through getChild(IPath). An
			// invalid URI yields null rather than an exception.
			String childPath = getPath().append(name).toPortableString();
			return new QconnFileStore(new URI(uri.getScheme(), uri.getAuthority(), childPath, null, null));
		} catch (URISyntaxException e) {
			return null;
		}
	}

	@Override
	public String getName() {
		// The root path has no last segment, so it is named "/".
		return getPath().lastSegment() == null ? "/" : getPath().lastSegment(); //$NON-NLS-1$
	}

	@Override
	public IFileStore getParent() {
		// The root has no parent; for any other path one segment is dropped and the URI is rebuilt
		// with the same scheme and authority.
		if (getPath().isRoot()) {
			return null;
		}
		ITargetPath parent = getPath().removeLastSegments(1);
		URI parentURI;
		try {
			parentURI = new URI(uri.getScheme(), uri.getAuthority(), parent.toPortableString(), null, null);
			return new QconnFileStore(parentURI);
		} catch (URISyntaxException e) {
			// Can't get URI for parent!
			return null;
		}
	}

	@Override
	public void delete(int options, IProgressMonitor monitor) throws CoreException {
		try {
			// Options and monitor are ignored; the second argument is passed to rm as given.
			QconnFileManager.getDefault().getFileService(uri.getAuthority()).rm(getRemotePath(), 1);
		} catch (IOException e) {
			if (e instanceof SocketException)
				try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) {
					// exception while trying to dispose the file service,
					// ignored
				}
			throw new CoreException(new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
					"Error deleting file", e));
		}
	}

	@Override
	public IFileStore mkdir(int options, IProgressMonitor monitor) throws CoreException {
		try {
			TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
			// The directory is created with mode 0777 only when fetchInfo() finds nothing at the
			// path. An existing entry of any kind is left as it is, and this store is returned
			// without error.
			if (!fetchInfo().exists())
				service.mkdir(getRemotePath(), 0777);
		} catch (IOException e) {
			if (e instanceof SocketException) {
				try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) {
					// exception while trying to dispose the file service,
					// ignored
				}
			}
			throw new CoreException(new Status(IStatus.ERROR, TargetCorePlugin.getUniqueIdentifier(), -1,
					"Error deleting file", e));
		}
		return this;
	}

	@Override
	public void putInfo(IFileInfo info, int options, IProgressMonitor monitor) throws CoreException {
		try {
			TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
			if ((options & EFS.SET_ATTRIBUTES) != 0) {
				// Only owner bits are built, so chmod clears every group and other bit. Executable
				// and read-only gives 0500, executable alone gives 0700, and neither gives 0600.
				int mode = info.getAttribute(EFS.ATTRIBUTE_EXECUTABLE) ? 0100 : 0000;
				mode |= info.getAttribute(EFS.ATTRIBUTE_READ_ONLY) ? 0400 : 0600;
				service.chmod(getRemotePath(), mode);
			}
			if ((options & EFS.SET_LAST_MODIFIED) != 0) {
				// the modification time is read but not applied on the target
				info.getLastModified();
			}
		} catch (IOException e) {
			if (e instanceof SocketException) {
				try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) {
					// exception while trying to dispose the file service,
					// ignored
				}
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1, "Error (" + path + ")", //$NON-NLS-1$ //$NON-NLS-2$
					e));
		}
	}

	@Override
	public void move(IFileStore destination, int options, IProgressMonitor monitor) throws CoreException {
		// A remote mv is used only for a destination of this class with the same scheme and
		// authority. Otherwise, or when mv throws, FileStore's default move runs instead, copying
		// and then deleting.
		if (destination instanceof QconnFileStore
				&& ((QconnFileStore) destination).toURI().getScheme().equals(uri.getScheme())
				&& ((QconnFileStore) destination).toURI().getAuthority().equals(uri.getAuthority())) {
			try {
				QconnFileManager.getDefault().getFileService(uri.getAuthority()).mv(getRemotePath(),
						((QconnFileStore) destination).getRemotePath());
				return;
			} catch (IOException e) {
				// Fall-through, the default implementation will be used.
				if (e instanceof SocketException) {
					try {
						QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
					} catch (IOException e1) {
						// exception while trying to dispose the file service,
						// ignored
					}
				}
			}
		}
		super.move(destination, options, monitor);
	}

	@Override
	public InputStream openInputStream(int options, IProgressMonitor monitor) throws CoreException {
		try {
			TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
			// The descriptor is handed to the stream, which owns it until the stream is closed.
			TargetFileDescriptor file = service.open(getRemotePath(), 1);
			return new QconnFileInputStream(file);
		} catch (IOException e) {
			if (e instanceof SocketException) {
				try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) {
					// exception while trying to dispose the file service,
					// ignored
				}
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1, "Error (" + path + ")", //$NON-NLS-1$ //$NON-NLS-2$
					e));
		}
	}

	@Override
	public OutputStream openOutputStream(int options, IProgressMonitor monitor) throws CoreException {
		try {
			TargetServiceFile service = QconnFileManager.getDefault().getFileService(uri.getAuthority());
			TargetFileDescriptor file;
			// An existing file is opened for writing and truncated, or with EFS.APPEND positioned at
			// its end; a missing one is created with owner read/write (0600).
			if (fetchInfo().exists()) {
				boolean append = (options & EFS.APPEND) != 0;
				file = service.open(getRemotePath(), TargetServiceFile.O_WRONLY | (append ? TargetServiceFile.O_APPEND : TargetServiceFile.O_TRUNC));
				// The explicit seek places the descriptor at the end before the first write, on
				// top of opening with O_APPEND.
				if (append)
					TargetServiceFile.seek(file, 0, TargetServiceFile.SEEK_END);
			} else {
				// This path is taken both for a missing file and when a RemoteIOException made
				// fetchInfo report no file.
				file = service.creat(getRemotePath(), 0600);
			}
			return new QconnFileOutputStream(file);
		} catch (IOException e) {
			if (e instanceof SocketException) {
				try {
					QconnFileManager.getDefault().getFileService(uri.getAuthority()).dispose();
				} catch (IOException e1) {
					// exception while trying to dispose the file service,
					// ignored
				}
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.target.qconn.core", -1, "Error (" + path + ")", //$NON-NLS-1$ //$NON-NLS-2$
					e));
		}
	}

	@Override
	public URI toURI() {
		return uri;
	}

}
