/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.history.ResourceContentStorage: the content
 * of a repository file, exported by svn into a temporary file.
 */
package org.eclipse.team.svn.core.history;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryFile;

public class ResourceContentStorage {

	private final IRepositoryFile file;
	private File temporary;

	public ResourceContentStorage(IRepositoryFile file) {
		this.file = file;
	}

	/**
	 * The temporary file holding the content; it is fetched on the first call. A failed fetch
	 * leaves the file empty.
	 */
	public IPath getTemporaryPath() {
		if (temporary == null) {
			try {
				temporary = File.createTempFile("svn", "-" + file.getName()); //$NON-NLS-1$ //$NON-NLS-2$
				temporary.deleteOnExit();
				SVNCommandLine.run("export", "--force", "-q", file.getUrl(), temporary.getPath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (IOException | SVNConnectorException e) {
				// an empty file stands for content that cannot be fetched
			}
		}
		return new Path(temporary.getPath());
	}
}
