/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.repository.model.RepositoryFile: a file node
 * of the repository browser.
 */
package org.eclipse.team.svn.ui.repository.model;

import org.eclipse.team.svn.core.resource.IRepositoryResource;

public class RepositoryFile implements IResourceTreeNode {

	protected final IRepositoryResource resource;

	public RepositoryFile(IRepositoryResource resource) {
		this.resource = resource;
	}

	@Override
	public IRepositoryResource getRepositoryResource() {
		return resource;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && resource.equals(((IResourceTreeNode) obj).getRepositoryResource());
	}

	@Override
	public int hashCode() {
		return resource.hashCode();
	}

	@Override
	public String toString() {
		return resource.getName();
	}
}
