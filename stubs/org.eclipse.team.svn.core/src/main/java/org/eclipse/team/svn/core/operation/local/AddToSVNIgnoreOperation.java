/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.local.AddToSVNIgnoreOperation:
 * adds each resource's name (type 0), "*.extension" (type 1) or the given pattern (type 2) to the
 * svn:ignore property of its parent folder.
 */
package org.eclipse.team.svn.core.operation.local;

import java.util.Arrays;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;

public class AddToSVNIgnoreOperation extends AbstractActionOperation {

	private final IResource[] resources;
	private final int ignoreType;
	private final String pattern;

	public AddToSVNIgnoreOperation(IResource[] resources, int ignoreType, String pattern) {
		super("Add to svn:ignore", SVNMessages.class); //$NON-NLS-1$
		this.resources = resources;
		this.ignoreType = ignoreType;
		this.pattern = pattern;
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		for (IResource resource : resources) {
			String entry = ignoreType == 0 ? resource.getName() : ignoreType == 1 ? "*." + resource.getFileExtension() : pattern; //$NON-NLS-1$
			String parent = resource.getParent().getLocation().toOSString();
			String ignores;
			try {
				ignores = svn("propget", "svn:ignore", parent).trim(); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (SVNConnectorException e) {
				// W200017: the folder has no svn:ignore yet
				if (e.getMessage() == null || !e.getMessage().contains("W200017")) { //$NON-NLS-1$
					throw e;
				}
				ignores = ""; //$NON-NLS-1$
			}
			if (!Arrays.asList(ignores.split("\\R")).contains(entry)) { //$NON-NLS-1$
				svn("propset", "svn:ignore", ignores.isEmpty() ? entry : ignores + "\n" + entry, parent); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}
}
