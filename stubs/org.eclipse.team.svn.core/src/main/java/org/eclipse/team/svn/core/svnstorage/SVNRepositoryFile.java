/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.svnstorage.SVNRepositoryFile.
 */
package org.eclipse.team.svn.core.svnstorage;

import org.eclipse.team.svn.core.resource.IRepositoryFile;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;

public class SVNRepositoryFile extends SVNRepositoryResource implements IRepositoryFile {

	public SVNRepositoryFile(IRepositoryLocation location, String url) {
		super(location, url);
	}
}
