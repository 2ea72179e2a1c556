/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.local.AddToSVNOperation: svn add
 * of each resource alone, parents before children.
 */
package org.eclipse.team.svn.core.operation.local;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;

public class AddToSVNOperation extends AbstractActionOperation {

	private final IResource[] resources;

	public AddToSVNOperation(IResource[] resources) {
		super("Add to Version Control", SVNMessages.class); //$NON-NLS-1$
		this.resources = resources;
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		for (IResource resource : resources) {
			svn("add", "--depth", "empty", "--parents", resource.getLocation().toOSString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
}
