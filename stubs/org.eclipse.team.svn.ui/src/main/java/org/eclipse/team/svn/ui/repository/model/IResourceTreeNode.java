/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.repository.model.IResourceTreeNode: a node of
 * the repository browser.
 */
package org.eclipse.team.svn.ui.repository.model;

import org.eclipse.team.svn.core.resource.IRepositoryResource;

public interface IResourceTreeNode {

	IRepositoryResource getRepositoryResource();
}
