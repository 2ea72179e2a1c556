/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.local.RefreshResourcesOperation:
 * refreshes the workspace resources from disk.
 */
package org.eclipse.team.svn.core.operation.local;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.resource.IResourceProvider;

public class RefreshResourcesOperation extends AbstractActionOperation {

	private final IResourceProvider provider;

	public RefreshResourcesOperation(IResourceProvider provider) {
		super("Refresh Resources", SVNMessages.class); //$NON-NLS-1$
		this.provider = provider;
	}

	public RefreshResourcesOperation(final IResource[] resources) {
		this(() -> resources);
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		for (IResource resource : provider.getResources()) {
			if (resource.exists() || resource.getParent() != null && resource.getParent().exists()) {
				(resource.exists() ? resource : resource.getParent()).refreshLocal(IResource.DEPTH_INFINITE, monitor);
			}
		}
	}
}
