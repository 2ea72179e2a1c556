/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.action.AbstractRepositoryTeamAction: an
 * action on the items selected in the repository browser.
 */
package org.eclipse.team.svn.ui.action;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.ui.repository.model.IResourceTreeNode;

public abstract class AbstractRepositoryTeamAction extends AbstractSVNTeamAction {

	public IRepositoryResource[] getSelectedRepositoryResources() {
		List<IRepositoryResource> result = new ArrayList<IRepositoryResource>();
		for (Object element : getSelection().toList()) {
			if (element instanceof IResourceTreeNode) {
				result.add(((IResourceTreeNode) element).getRepositoryResource());
			}
		}
		return result.toArray(new IRepositoryResource[result.size()]);
	}
}
