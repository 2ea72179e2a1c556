/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.IResourcePropertyProvider.
 */
package org.eclipse.team.svn.core.operation;

import org.eclipse.core.resources.IResource;
import org.eclipse.team.svn.core.connector.SVNProperty;
import org.eclipse.team.svn.core.resource.IRepositoryResource;

public interface IResourcePropertyProvider {

	IResource getLocal();

	IRepositoryResource getRemote();

	SVNProperty[] getProperties();

	boolean isEditAllowed();

	void refresh();
}
