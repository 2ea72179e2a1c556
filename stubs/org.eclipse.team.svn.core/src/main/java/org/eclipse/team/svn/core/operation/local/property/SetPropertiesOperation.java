/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.local.property.SetPropertiesOperation:
 * svn propset of the provider's properties on each resource.
 */
package org.eclipse.team.svn.core.operation.local.property;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.connector.SVNProperty;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.operation.IResourcePropertyProvider;

public class SetPropertiesOperation extends AbstractActionOperation {

	private final IResource[] resources;
	private final IResourcePropertyProvider provider;
	private final boolean isRecursive;

	public SetPropertiesOperation(IResource[] resources, IResourcePropertyProvider provider, boolean isRecursive) {
		super("Set Properties", SVNMessages.class); //$NON-NLS-1$
		this.resources = resources;
		this.provider = provider;
		this.isRecursive = isRecursive;
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		for (IResource resource : resources) {
			for (SVNProperty property : provider.getProperties()) {
				String path = resource.getLocation().toOSString();
				if (isRecursive) {
					svn("propset", "-R", property.name, property.value, path); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					svn("propset", property.name, property.value, path); //$NON-NLS-1$
				}
			}
		}
	}
}
