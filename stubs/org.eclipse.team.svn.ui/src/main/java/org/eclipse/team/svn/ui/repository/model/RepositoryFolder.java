/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.repository.model.RepositoryFolder: a folder
 * node of the repository browser.
 */
package org.eclipse.team.svn.ui.repository.model;

import org.eclipse.team.svn.core.resource.IRepositoryContainer;

public class RepositoryFolder extends RepositoryFile {

	public RepositoryFolder(IRepositoryContainer resource) {
		super(resource);
	}
}
