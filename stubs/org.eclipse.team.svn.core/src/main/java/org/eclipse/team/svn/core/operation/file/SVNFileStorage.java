/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.file.SVNFileStorage: the svn
 * state of files on disk.
 */
package org.eclipse.team.svn.core.operation.file;

import java.io.File;

import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;

public class SVNFileStorage {

	private static final SVNFileStorage INSTANCE = new SVNFileStorage();

	public static SVNFileStorage instance() {
		return INSTANCE;
	}

	/**
	 * The repository item of a working copy file or folder, or null when it is not versioned.
	 */
	public IRepositoryResource asRepositoryResource(File file, boolean allowsNull) {
		return SVNRemoteStorage.instance().asRepositoryResource(file);
	}
}
