/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.IRepositoryContainer.
 */
package org.eclipse.team.svn.core.resource;

import org.eclipse.team.svn.core.connector.SVNConnectorException;

public interface IRepositoryContainer extends IRepositoryResource {

	IRepositoryResource[] getChildren() throws SVNConnectorException;
}
