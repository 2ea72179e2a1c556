/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.IRepositoryResource: a file or
 * folder in a repository, named by its URL.
 */
package org.eclipse.team.svn.core.resource;

import org.eclipse.team.svn.core.connector.SVNConnectorException;

public interface IRepositoryResource {

	String getUrl();

	String getName();

	boolean exists() throws SVNConnectorException;

	/**
	 * The enclosing folder, or null for the root of the repository location.
	 */
	IRepositoryResource getParent();

	/**
	 * The root folder of the repository location.
	 */
	IRepositoryResource getRoot();

	IRepositoryLocation getRepositoryLocation();

	IRepositoryContainer asRepositoryContainer(String url, boolean allowsNull);
}
