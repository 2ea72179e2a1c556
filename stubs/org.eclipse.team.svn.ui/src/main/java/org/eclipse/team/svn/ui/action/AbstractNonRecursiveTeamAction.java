/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.action.AbstractNonRecursiveTeamAction: an
 * action on the selected workspace resources.
 */
package org.eclipse.team.svn.ui.action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.team.svn.core.IStateFilter;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;

public abstract class AbstractNonRecursiveTeamAction extends AbstractSVNTeamAction {

	/**
	 * The selected resources whose svn state the filter accepts.
	 */
	public IResource[] getSelectedResources(IStateFilter filter) {
		List<IResource> result = new ArrayList<IResource>();
		for (Object element : getSelection().toList()) {
			IResource resource = Adapters.adapt(element, IResource.class);
			if (resource != null && filter.accept(SVNRemoteStorage.instance().asLocalResourceAccessible(resource))) {
				result.add(resource);
			}
		}
		return result.toArray(new IResource[result.size()]);
	}
}
