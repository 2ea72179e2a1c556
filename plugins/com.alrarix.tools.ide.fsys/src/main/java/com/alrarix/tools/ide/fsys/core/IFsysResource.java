package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface implemented by all target file system model objects.
 */
public interface IFsysResource {

	// file access perms
	public static int S_IRWXU = 00700; // user (file owner) has read, write and
	// execute permission
	public static int S_IRUSR = 00400; // user has read permission
	/**
	 * These are octal literals because of the leading zero. For example, 00200 is 128 decimal.
	 */
	public static int S_IWUSR = 00200; // user has write permission
	public static int S_IXUSR = 00100; // user has execute permission
	public static int S_IRWXG = 00070; // group has read, write, and execute
	// permission
	public static int S_IRGRP = 00040; // group has read permission
	public static int S_IWGRP = 00020; // group has write permission
	public static int S_IXGRP = 00010; // group has execute permission
	public static int S_IRWXO = 00007; // others have read, write, and execute
	// permission
	public static int S_IROTH = 00004; // others have read permission
	public static int S_IWOTH = 00002; // others have write permission
	public static int S_IXOTH = 00001; // others have execute permission

	/**
	 * Higher bits than the rwx groups, so they can be ORed with them without overlap.
	 */
	public static int S_ISUID = 0004000; // set user id on execution
	public static int S_ISGID = 0002000; // set group id on execution

	/**
	 * Octal 0666: read and write for user, group and others, with no execute bit.
	 */
	public static int S_DEF_MODE = IFsysResource.S_IRUSR
			| IFsysResource.S_IWUSR | IFsysResource.S_IRGRP
			| IFsysResource.S_IWGRP | IFsysResource.S_IROTH
			| IFsysResource.S_IWOTH;

	/**
	 * Octal 0777: as S_DEF_MODE plus execute for all three. Folders need the execute bit to be
	 * entered.
	 */
	public static int S_DEF_FOLDER_MODE = IFsysResource.S_IRUSR
			| IFsysResource.S_IWUSR | IFsysResource.S_IXUSR
			| IFsysResource.S_IRGRP | IFsysResource.S_IWGRP
			| IFsysResource.S_IXGRP | IFsysResource.S_IROTH
			| IFsysResource.S_IWOTH | IFsysResource.S_IXOTH;
	
	public void open(int mode) throws IOException;

	public void close();

	public void dispose();

	public IFsysResource rename(String name) throws IOException;

	public boolean isOpen();

	public int getMode();

	public IPath getFullPath();

	public String getName();

	public QConnDescriptor getConnection() throws IOException;

	public TargetServiceFile getTargetServiceFile() throws IOException;

	public IProject getTarget();

	public IFsysResource getParent();

	public IFsysResource getRoot();

	public void copy(IFsysResource destFolder, String newName,
			FsysOperationSupport opController, IProgressMonitor monitor)
			throws IOException;

	/**
	 * Change file permissions (unix style semantics)
	 */
	public void changeMode(int newMode) throws IOException;

	/**
	 * Change file owner (change user and group ids - unix style semantics)
	 */
	public void changeOwner(int newUID, int newGID) throws IOException;

	/**
	 * With refresh false, an implementation may return a cached stat instead of querying the
	 * target.
	 */
	public TargetServiceFile.TargetStat getStatInfo(boolean refresh) throws IOException;

	public void setStatInfo(TargetServiceFile.TargetStat stat);
}
