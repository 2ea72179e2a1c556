/*
 * Represents a directory on a remote target and keeps a cached list of its children in members.
 * refresh reads the directory listing through the target file service, stats each entry and builds
 * a file or folder child for it. The getters call refresh while bInitialized is false, and close
 * clears that flag, so the next query reads the listing again. Create, delete and existsEx call
 * the service and then update members to match. Static helpers find a resource by path on a
 * target, polling until the target reports it is alive.
 */
package com.alrarix.tools.ide.fsys.core;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class FsysFolderResource extends FsysResource {
	/**
	 * Number of liveness polls made 500 ms apart, so a lookup waits about 10 × 500 ms = 5 seconds
	 * at most.
	 */
	private static final int MAX_TRIES = 10;
	private static final String TEXT_ALREADY_EXISTS = "FsysFolderResource.msg_already_exists"; //$NON-NLS-1$
	private static final String TEXT_DOESNT_EXIST = "FsysFolderResource.msg_doesnt_exist"; //$NON-NLS-1$
	private static final String TEXT_WRONG_OBJECT = "FsysFolderResource.msg_wrong_obj"; //$NON-NLS-1$
	
	/**
	 * Initial capacity of members and of the name lists built by the getters.
	 */
	private static final int DIR_MIN_SIZE = 10;
	/**
	 * Size of each chunk read from the directory listing.
	 */
	private static final int BUFF_SIZE = 1024;
	
	private boolean bInitialized = false;
	/**
	 * While set, refresh returns at once and leaves members as it is.
	 */
	private boolean bBlockRefresh = false;
	/**
	 * Cached children, built from createFileChild and createFolderChild by refresh, createFile,
	 * createFolder and existsEx.
	 */
	private Vector members = new Vector( DIR_MIN_SIZE);
	
	public FsysFolderResource(String name, FsysFolderResource parent) {
		super(name, parent);
	}
	
	public void open() throws IOException {
		// open for reading
		open( 1);
	}

	public void open(int mode) throws IOException {
		// If the folder is already open this returns early, and the mode of the earlier open
		// stays. Otherwise a directory handle is opened whatever mode is passed.
		if ( isOpen() ) {
			return;
		}
		IPath folderPath = getFullPath();
		fd = getTargetServiceFile().opendir(folderPath.toString());
		nOpenMode = mode;
	}

	public void blockRefresh(boolean bBlock) {
		bBlockRefresh = bBlock;
	}
		
	/**
	 * If the folder was closed, refresh opens it for this call only and closes it at the end. That
	 * close also clears bInitialized, so a refresh on a closed folder leaves the flag false, and
	 * the next getter reads the listing again.
	 */
	public void refresh() throws IOException {
		byte[] buffer = new byte[BUFF_SIZE];
		byte[] carry = new byte[0];
		String pending = new String();
		boolean bCloseOnExit = false;
		
		if ( bBlockRefresh ) {
			return;
		}
				
		try {
			if ( !isOpen() ) {
				open();
				bCloseOnExit = true;
			}
					
			// If the folder is still not open, the old members are kept as they were.
			if ( !isOpen() ) {
				return;
			}
			// The list is cleared only once a handle is available, so a failed open leaves the
			// previous children in place.
			members.removeAllElements();
			int readLen;
			while ( (readLen = TargetServiceFile.read( fd, buffer)) > 0 ) {
				
				// carry keeps the bytes of a name cut off at the end of one chunk until its CR
				// arrives in a later chunk.
				byte[] data = new byte[carry.length + readLen];
				System.arraycopy(carry, 0, data, 0, carry.length);
				System.arraycopy(buffer, 0, data, carry.length, readLen);
				// cut ends just after the last CR in data, and the bytes after it go to carry.
				// Example: with an empty carry, the chunk a CR LF b c gives cut 2, pending "a"
				// plus CR, and carry LF b c. Splitting on bytes keeps all of a name's bytes
				// together before they become a String.
				int cut = data.length;
				while ( cut > 0 && data[cut - 1] != '\r' ) {
					cut--;
				}
				carry = new byte[data.length - cut];
				System.arraycopy(data, cut, carry, 0, carry.length);
				pending += new String(data, 0, cut);
				int startLine = 0; 
				int endLine = -1;
				
				// directory entries are separated by CR, optionally followed by LF
				while ( (endLine = pending.indexOf((int)'\r', startLine)) >= 0 ) {
					// An LF left over from the previous CR LF pair is skipped, so it is not taken
					// into the next name.
					if ( pending.charAt( startLine ) == '\n' ) {
						startLine++;
					}
					String objName = pending.substring(startLine, endLine);
					try {
						// Each entry is stat'ed on the target. If stat throws, the entry is left
						// out and the listing goes on.
						TargetServiceFile.TargetStat ts = getTargetServiceFile().stat(getFullPath().append(objName).toString());
						IFsysResource newResource;
						// Entries whose stat type bits (mode & 0xF000) equal 0x4000 become
						// folders; every other entry becomes a file.
						if ( 0x4000 == (ts.mode&0xF000) ) {
							newResource = createFolderChild(objName);
						} else {
							newResource = createFileChild(objName);
						}
						// The stat result is stored on the child.
						newResource.setStatInfo(ts);
						members.add(newResource);
					} catch (IOException ioe) {
					}
					startLine = endLine + 1;
				}
				pending = pending.substring(startLine);	
			}
			// Set only after the whole listing was read; an exception from the read skips this
			// line.
			bInitialized = true;
		} finally {
			if ( bCloseOnExit ) {
				close();
			}
		}
	}
	
	public boolean isInitialized() {
		return bInitialized;
	}
	
	public FsysFolderResource createFolder(String newName, int mode) throws IOException {
		FsysFolderResource folder = null;
		
		try {
			// A folder opened with mode & 3 equal to 0 is closed and reopened with mode 3. close
			// comes first because open returns early on an open folder. refresh then runs on the
			// open folder without closing it, so the duplicate check below sees a fresh listing.
			if ( (getMode()&3) == 0 ) {
				close();
				open(3);
			}
			refresh();
			
			if ( getMember(newName) != null ) {
				// A duplicate name fails before mkdir is sent to the target.
				throw new IOException(Messages.getString(TEXT_ALREADY_EXISTS)); 
			}
			
			getTargetServiceFile().mkdir(getFullPath().append(newName).toString(), mode);

			folder = createFolderChild(newName);
			members.add(folder);
		} finally {
			// The finally close releases the handle and clears bInitialized. The new child stays
			// in members, but the next query rebuilds the list from the target.
			close();
		}
		return folder;
	}
	
	public FsysFileResource createFile(String newName, int mode) throws IOException {
		FsysFileResource file = null;
		
		try {
			// Unlike createFolder, open(3) runs every time. Because open returns early on an open
			// folder, a folder left open keeps its earlier mode. No duplicate check is made before
			// creat.
			if ( (getMode()&3) == 0 ) {
				close();
			} 
			open(3);
			TargetServiceFile.TargetFileDescriptor ofd = getTargetServiceFile().creat(getFullPath().append(newName).toString(), mode);
			// The descriptor from creat is closed at once. The child is added to members only when
			// a descriptor came back.
			TargetServiceFile.close(ofd);
			if ( ofd != null ) {
				file = createFileChild(newName);
				members.add(file);
			}
		} finally {
			close();
		}
		return file;
	}

	/**
	 * Looks up path on the given target project. isAlive is polled up to MAX_TRIES times, 500 ms
	 * apart, and an interrupt ends the wait with no result. When nothing is found, the
	 * FsysTargetResource built here is disposed; when a resource is found, it is left undisposed.
	 */
	public static IFsysResource createResourceForRemoteObject(IProject target, String path) {	
		IFsysResource fsysResource = null;
		FsysTargetResource targetResource = null;
		try {
			targetResource = new FsysTargetResource(target);
			try {
				for ( int tries = 0; tries < MAX_TRIES; tries++ ) {
					if(targetResource.isAlive()) {
						fsysResource = targetResource.findDescendant(path);
						break;
					}				

					Thread.sleep(500);
				}
			} catch ( InterruptedException ie ) {}
		} catch (IOException ioe) {
			FsysPlugin.log(ioe);
		}
		if (fsysResource == null && targetResource != null)
			targetResource.dispose();
		return fsysResource;
	}	
	
	/**
	 * The same lookup, but the target is chosen by name from TargetCorePlugin.getTargetObjects().
	 * Only the first project with that name is tried, and a project that is not open gives null.
	 */
	public static IFsysResource createResourceForRemoteObject(String targetName, String path) {
	
		IFsysResource fsysResource = null;
		FsysTargetResource targetResource = null;
		Object[] targets = TargetCorePlugin.getTargetObjects();
		try {
			int i = 0;
			for ( ; i < targets.length; i++ ) {
				IProject t = (IProject) targets[i];
				if (t.getName().equals(targetName)) {

					if (((IProject) targets[i]).isOpen()) {
						targetResource = new FsysTargetResource(t);
					}
					if (targetResource == null) {
						break;
					}

					try {
						for ( int tries = 0; tries < MAX_TRIES; tries++ ) {
							if (targetResource.isAlive()) {
								fsysResource = targetResource.findDescendant(path);
								break;
							}
							Thread.sleep(500);
						}
					} catch ( InterruptedException ie ) {}
					break;
				}
			}
		} catch (IOException ioe) {
			FsysPlugin.log(ioe);
		}
		if (fsysResource == null && targetResource != null)
			targetResource.dispose();
		return fsysResource;
	}

	/**
	 * The child is looked up in the cached list, refreshing first if needed, and an unknown name
	 * raises an IOException. Folders are removed with flags 1 and files with 0. The child is
	 * dropped from members only after the service call returns.
	 */
	public void delete(String name) throws IOException {
		IFsysResource resource = getMember(name);
		if ( resource == null ) {
			throw new IOException(Messages.getString(TEXT_DOESNT_EXIST)); 
		}
		int flags = 0;
		
		if ( resource instanceof FsysFolderResource ) {
			flags = 1;
		}
		getTargetServiceFile().rm(resource.getFullPath().toString(), flags);
		members.remove(resource);
	}
	
	/**
	 * Deletes through the parent, so that the parent's member list is updated as well. A resource
	 * with no parent is left alone, and a parent that is not a FsysFolderResource makes the cast
	 * fail.
	 */
	public static void delete(IFsysResource resource) throws IOException {
		FsysFolderResource folder = (FsysFolderResource)resource.getParent();
		if ( folder != null ) {
			folder.delete(resource.getName());
		}
	}

	public FsysFileResource getFile(String fileName) throws IOException {
		Object member = getMember(fileName);
		if ( member instanceof FsysFileResource ) {
			return (FsysFileResource)member;
		}
		return null;
	}

	public FsysFolderResource getFolder(String folderName) throws IOException {
		Object member = getMember(folderName);
		if ( member instanceof FsysFolderResource ) {
			return (FsysFolderResource)member;
		}
		return null;
	}
	
	/**
	 * Linear search by exact, case-sensitive name over the cached list, refreshing first when the
	 * list is not initialized. Returns null when no child has that name.
	 */
	public IFsysResource getMember(String memberName) throws IOException {
		if ( !bInitialized ) {
			refresh();
		}
		int j = members.size();
		for ( int i = 0; i < j; i++ ) {
			IFsysResource resource = (IFsysResource)members.get(i);
			if ( resource.getName().equals(memberName) ) {
				return resource;
			}
		}
		return null;
	}
	
	public String[] getContentNames() {
		// This getter and the listing getters that follow swallow an IOException from refresh and
		// return an empty array or 0, so an unreachable target looks like an empty folder.
		try {
			if ( !bInitialized ) {
				refresh();
			}
			String[] names = new String[ members.size() ];
	
			int j = members.size();
			for ( int i = 0; i < j; i++ ) {
				IFsysResource resource = (IFsysResource)members.get(i);
				names[i] = resource.getName();
			}
			return names;
		} catch ( IOException ioe ) {
		}
		return new String[0];
	}

	public String[] getFolderNames() {
		try {
			if ( !bInitialized ) {
				refresh();
			}
			Vector names = new Vector(DIR_MIN_SIZE);

			int j = members.size();
			for ( int i = 0; i < j; i++ ) {
				IFsysResource resource = (IFsysResource)members.get(i);
				if ( resource instanceof FsysFolderResource ) {
					names.add(resource.getName());
				}
			}
			String[] sNames = new String[names.size()];
			return (String[])names.toArray(sNames);
		} catch ( IOException ioe ) {
		}
		return new String[0];
	}

	public String[] getFileNames() {
		try {
			if ( !bInitialized ) {
				refresh();
			}
			Vector names = new Vector(DIR_MIN_SIZE);

			int j = members.size();
			for ( int i = 0; i < j; i++ ) {
				IFsysResource resource = (IFsysResource)members.get(i);
				if ( resource instanceof FsysFileResource ) {
					names.add(resource.getName());
				}
			}
			String[] sNames = new String[names.size()];
			return (String[])names.toArray(sNames);
		} catch ( IOException ioe ) {
		}
		return new String[0];
	}

	public FsysFileResource[] getFiles() {
		try {
			if ( !bInitialized ) {
				refresh();
			}
					
			Vector objects = new Vector(DIR_MIN_SIZE);
			int j = members.size();
	
			for ( int i = 0; i < j; i++ ) {
				IFsysResource resource = (IFsysResource)members.get(i);
				if ( resource instanceof FsysFileResource ) {
					objects.add(resource);
				}
			}
			
			FsysFileResource[] files = new FsysFileResource[objects.size()];
			return (FsysFileResource[])objects.toArray(files);
		} catch (IOException ioe ) {
		}
		return new FsysFileResource[0];
	}
	
	public FsysFolderResource[] getFolders() {
		try {
			if ( !bInitialized ) {
				refresh();
			}
	
			Vector objects = new Vector(DIR_MIN_SIZE);
			int j = members.size();
			for ( int i = 0; i < j; i++ ) {
				IFsysResource resource = (IFsysResource)members.get(i);
				if ( resource instanceof FsysFolderResource ) {
					objects.add(resource);
				}
			}
			
			FsysFolderResource[] files = new FsysFolderResource[objects.size()];
			return (FsysFolderResource[])objects.toArray(files);
		} catch (IOException ioe ) {
		}
		return new FsysFolderResource[0];
	}
	
	/**
	 * Unlike the getters above, this passes refresh errors to the caller. The array is new, but
	 * its elements are the cached resources.
	 */
	public IFsysResource[] getContent() throws IOException {
		if ( !bInitialized ) {
			refresh();
		}
		
		IFsysResource[] resources = new IFsysResource[members.size()];
		return (IFsysResource[])members.toArray(resources);
	}
	
	public int getMembersCount() {
		try {
			if ( !bInitialized ) {
				refresh();
			}
		
			return members.size();
		} catch ( IOException ioe ) {
		}
		return 0;
	}
		
	public void move(String name, String newName, FsysFolderResource dest, FsysOperationSupport opSupport, IProgressMonitor monitor) throws CoreException, IOException {
		try {
			if ( !bInitialized ) {
				refresh();
			}
			IFsysResource resource = getMember(name);
			if ( resource == null ) {
				throw new IOException(Messages.getString(TEXT_DOESNT_EXIST)); 
			}
			// FsysResource.move does the actual move; the finally block ends the monitor even when
			// the move fails.
			FsysResource.move(resource, newName, dest, opSupport, monitor);
		} finally {
			monitor.done();
		}
	}
		
	/**
	 * Recursive copy. It creates newName in dest with this folder's stat mode, then calls copy on
	 * each child. Subfolders recurse this way, and files go through FsysFileResource.copy. open(1)
	 * runs first, so getContent's refresh does not close the folder before the children are
	 * copied.
	 */
	public void copy(IFsysResource dest, String newName, FsysOperationSupport opSupport, IProgressMonitor monitor) throws IOException {
		try {
			if ( dest instanceof FsysFolderResource ) {
				
				// open for reading
				open( 1);
				TargetServiceFile.TargetStat statInfo = getStatInfo(true);
				FsysFolderResource newFolder = null;
				
				newFolder = ((FsysFolderResource)dest).createFolder(newName, statInfo.mode );
				
				IFsysResource [] content = getContent();
				// An empty folder returns right after createFolder; the finally block still closes
				// it and ends the monitor.
				if (content.length == 0) return;
				// 80.0/content.length spreads 80 units of progress over the members.
				double step = 80.0/content.length;
				
				int j = content.length;
				for ( int i = 0; i < j; i++) {
						IFsysResource member = content[i];
						// "." and ".." are skipped, so the copy never descends into this folder
						// itself or into its parent.
						if ( member.getName().equals("..") || member.getName().equals(".")) { //$NON-NLS-1$ //$NON-NLS-2$
							continue;
						}
						try { 
							member.copy(newFolder, member.getName(), opSupport, new SubProgressMonitor(monitor, (int)Math.min(step, 1.0)) );
						} catch (IOException ioe) {
							// A failing child is recorded in opSupport. run is called unless
							// always-continue is set, and a cancel answer cancels the monitor,
							// which ends the loop at the check below. Without opSupport the error
							// is dropped and the copy goes on.
							if ( opSupport != null ) {
								opSupport.setError(ioe);
								opSupport.setObjectName(member.getFullPath().toString());
								if ( !opSupport.isAlwaysContinueOperation() ) {
									opSupport.run();
								}
								if ( opSupport.isCancelOperation() ) {
									monitor.setCanceled(true);
								}
							}
						}
						if ( monitor.isCanceled() ) {
							return;
						}
						monitor.internalWorked(step);
				}
			} else {
				throw new IOException(Messages.getString(TEXT_WRONG_OBJECT)); 
			}
		} finally {
			close();
			monitor.done();
		}
		
	}
	
	public boolean exists(String name) throws IOException {
		if ( getMember(name) != null ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Asks the target with stat instead of trusting the cache. A child that the target has but
	 * members lacks is added, and the fresh stat is stored on it. If the lookup or stat fails, the
	 * child is removed from members and false is returned, so entries deleted on the target leave
	 * the cache.
	 */
	public boolean existsEx(String childName) {
		IFsysResource resource = null;
		
		try {
			resource = getMember(childName);
			TargetServiceFile.TargetStat ts = getTargetServiceFile().stat(getFullPath().append(childName).toString());
			if ( resource == null ) {
				if ( 0x4000 != (ts.mode & 0xF000)) {
					resource = createFileChild(childName);
				} else {
					resource = createFolderChild(childName);
				}
				if ( resource != null ) {
					members.add(resource);
				}
			}
			resource.setStatInfo(ts);
		} catch (IOException ioe) {
			if ( resource != null ) {
				members.remove(resource);
			}
			return false;
		}
		return true;
	}
	
	public IPath getFullPath() {
		return getParent().getFullPath().append(getName());
	}
	
	public QConnDescriptor getConnection() throws IOException {
		// Unlike the file version, which asks its parent, the folder takes the connection from its
		// own service socket.
		return getTargetServiceFile().getQConnSocket().getQConnDescriptor();	
	}
	
	public IProject getTarget() {
		return getParent().getTarget();
	}
	
	public String getLabel() {	
		return getName();
	}
	
	public void close() {
		// Cached children are closed before the directory handle, and bInitialized is cleared, so
		// the next query reads the listing again. An IOException is ignored; fd, the mode and the
		// flag are reset anyway.
		if ( fd != null ) {
			try {
				int j = members.size();
				for ( int i = 0; i < j; i++ ) {
					((IFsysResource)members.get(i)).close();
				}
				TargetServiceFile.close(fd);	
			} catch (IOException ioe) {
			}
			fd = null;
			nOpenMode = 0;
			bInitialized = false;
		}
	}
	
	public void dispose() {
		// The cached children are dropped from the list, not disposed one by one.
		super.dispose();
		members.removeAllElements();
	}
	
	/**
	 * Factory hooks used by refresh, createFile, createFolder and existsEx; a subclass can
	 * override them to build its own child types.
	 */
	protected FsysFileResource createFileChild(String fileName) {
		return new FsysFileResource(fileName, this);
	}

	protected FsysFolderResource createFolderChild(String folderName) {
		return new FsysFolderResource(folderName, this);
	}
	
	/**
	 * Resolves a path relative to this folder, or an absolute one that must begin with this
	 * folder's full path. Example: with full path /tmp, "/tmp/a/b" becomes "a/b"; member a must be
	 * a folder, which then resolves "b". "/tmpx" returns null, because the remainder "x" has no
	 * leading slash and /tmp does not end in one. A full path that ends in a slash, such as "/",
	 * accepts a remainder without one.
	 */
	public IFsysResource findDescendant(String path) throws IOException {
		try {
			if ( path.length() == 0 ) {
				return this;
			}
			
			String thisPath = getFullPath().toString();
			if ( path.charAt(0) == '/') {
				if ( !path.startsWith(thisPath) ) {
					return null;
				}
				path = path.substring(thisPath.length());
				if ( path.length() == 0 ) {
					return this;
				} else if ( path.charAt(0) == '/' ) {
					path = path.substring(1);
				} else if ( !thisPath.endsWith("/") ) { //$NON-NLS-1$
					return null;
				}	
			}
			
			int nPos = path.indexOf('/');
			
			if ( nPos < 0 ) {
				return getMember(path);
			}
			String name = path.substring(0, nPos);
			String rest = path.substring(nPos+1);
			
			IFsysResource element = getMember(name);
			if ( !( element instanceof FsysFolderResource) ) {
				return null;
			}
			return ((FsysFolderResource)element).findDescendant(rest);
		} finally {
			// At each level the finally block closes this folder, so any directory handle it held
			// is released after the lookup.
			close();
		}
	}
}
