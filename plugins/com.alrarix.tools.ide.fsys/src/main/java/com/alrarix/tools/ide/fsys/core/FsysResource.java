/*
 * Models one node of a target's file tree: a name, a parent link, an open mode, a file descriptor
 * and a cached stat record. Permission, owner and stat calls open the resource only when the
 * caller has not already opened it, and close it again in a finally block, so a caller's open
 * state is left as it was. Parent links lead up to a root, and getTargetServiceFile asks that root
 * for the connection. The static move helper renames in place when both ends share a target, and
 * otherwise copies and then deletes.
 */
package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Abstract base class for all file system resources on a target
 */
public abstract class FsysResource implements IFsysResource {

	private final String name;

	private final FsysFolderResource parent;

	/**
	 * isOpen treats any nonzero value as open, and getMode returns the value unchanged.
	 */
	protected int nOpenMode = 0;

	/**
	 * Passed to chmod, chown and stat, so open must set it before those calls.
	 */
	protected TargetServiceFile.TargetFileDescriptor fd = null;

	/**
	 * Cached stat record; getStatInfo fills it lazily, and changeMode and changeOwner patch its
	 * fields so the cache matches the target without a fresh stat.
	 */
	protected TargetServiceFile.TargetStat targetStat = null;

	public FsysResource(String name, FsysFolderResource parent) {
		this.name = name;
		this.parent = parent;
	}

	public abstract void open(int mode) throws IOException;

	public abstract void close();

	public boolean isOpen() {
		if (nOpenMode != 0) {
			return true;
		}
		return false;
	}

	public int getMode() {
		return nOpenMode;
	}

	public abstract IPath getFullPath();

	public String getName() {
		return name;
	}

	public abstract QConnDescriptor getConnection() throws IOException;

	public abstract IProject getTarget();

	public IFsysResource getParent() {
		return parent;
	}

	/**
	 * Recurses up the parent links until a resource has no parent; for a file whose parent folder
	 * sits under the target root, two steps reach that root.
	 */
	public IFsysResource getRoot() {
		IFsysResource parent = getParent();
		if (parent == null) {
			// this must be the root fileserver folder itself
			return this;
		}
		return parent.getRoot();
	}

	public abstract void copy(IFsysResource destFolder, String newName,
			FsysOperationSupport opController, IProgressMonitor monitor)
			throws IOException;

	public void changeMode(int newMode) throws IOException {
		// Records whether the caller had already opened this resource, so the finally block closes
		// only an open made here.
		boolean bWasOpen = isOpen();
		try {
			if (!bWasOpen)
				open(3);
			TargetServiceFile.chmod(fd, newMode);
			if (targetStat != null) {
				targetStat.mode = newMode;
			}

		} finally {
			if (!bWasOpen)
				close();
		}
	}

	public void changeOwner(int newUID, int newGID) throws IOException {
		boolean bWasOpen = isOpen();
		try {
			if (!bWasOpen)
				open(3);
			TargetServiceFile.chown(fd, newUID, newGID);
			if (targetStat != null) {
				targetStat.uid = newUID;
				targetStat.gid = newGID;
			}
		} finally {
			if (!bWasOpen)
				close();
		}
	}

	public void setStatInfo(TargetServiceFile.TargetStat stat) {
		targetStat = stat;
	}

	public TargetServiceFile.TargetStat getStatInfo(boolean refresh) throws IOException {
		boolean bWasOpen = isOpen();
		try {
			// With refresh false and a cached record present, no target call is made; otherwise
			// the resource is opened in mode 1 if needed and the record is replaced.
			if (refresh || targetStat == null) {
				if (!bWasOpen)
					open(1);

				targetStat = TargetServiceFile.stat(fd);
			}
		} 
		finally {
			if(!bWasOpen)
				close();
		}
		return targetStat;
	}

	public IFsysResource rename(String name) throws IOException {
		throw new IOException("Operation no supported");
	}

	public void dispose() {
	}

	/**
	 * Resources are equal when full path and target project match; a NullPointerException from
	 * either lookup makes the result false.
	 */
	public boolean equals(Object o) {
		if (super.equals(o))
			return true;

		try {
			if (!(o instanceof FsysResource))
				return false;

			FsysResource that = (FsysResource) o;
			if (that.getFullPath().equals(this.getFullPath())
					&& that.getTarget().equals(this.getTarget()))
				return true;
		} catch (NullPointerException e) {
		}
		return false;
	}

	public int hashCode() {
		return getFullPath().hashCode() >> (16 * getTarget().hashCode());
	}

	/**
	 * Moves a resource to another location under a new name
	 */
	public static void move(IFsysResource moveMe, String newName,
			FsysFolderResource newParent, FsysOperationSupport opController,
			IProgressMonitor monitor) throws CoreException, IOException {
		// On a shared target, one mv call on the root's connection does the move, e.g. moving /a/x
		// into /b as y sends "/a/x" and "/b/y".
		try {
			// on the same target we can lean on TargetServiceFile.mv
			if (moveMe.getTarget().equals(newParent.getTarget())) {
				((FsysResource) moveMe).getTargetServiceFile()
						.mv(moveMe.getFullPath().toString(),
								newParent.getFullPath().append(newName)
										.toString());
				return;
			}

			// Otherwise copy everything recursively
			moveMe.open(1);
			newParent.open(3);

			// set up progress monitor
			SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 100);
			// if its a file, then copy the guts of it over.
			if (moveMe instanceof FsysFileResource) {
				moveFile((FsysFileResource) moveMe, newName, newParent,
						opController, subMonitor);
			} else {
				moveFolder((FsysFolderResource) moveMe, newName, newParent,
						opController, subMonitor);
			}

		} finally {
			moveMe.close();
			newParent.close();
		}
	}

	protected static void moveFile(FsysFileResource moveMe, String newName,
			FsysFolderResource newParent, FsysOperationSupport opController,
			IProgressMonitor monitor) throws CoreException, IOException {
		// The copy runs before the delete, so a copy that throws leaves the source in place.
		moveMe.copy(newParent, newName, opController, monitor);
		FsysFolderResource.delete(moveMe);
	}

	protected static void moveFolder(FsysFolderResource moveMe, String newName,
			FsysFolderResource newParent, FsysOperationSupport opController,
			IProgressMonitor monitor) throws CoreException, IOException {
		try {
			moveMe.copy(newParent, newName, opController, monitor);
			FsysFolderResource.delete(moveMe);
		} finally {
			monitor.done();
		}
	}

	/**
	 * The root in this document is FsysTargetResource, which overrides this method to return the
	 * connection shared for its project.
	 */
	public TargetServiceFile getTargetServiceFile() throws IOException {
		return getRoot().getTargetServiceFile();
	}
}
