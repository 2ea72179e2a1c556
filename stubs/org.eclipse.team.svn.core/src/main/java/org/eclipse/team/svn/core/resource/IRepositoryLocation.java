/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.IRepositoryLocation: a repository
 * URL the user registered.
 */
package org.eclipse.team.svn.core.resource;

import org.eclipse.team.svn.core.connector.ISVNConnector;

public interface IRepositoryLocation {

	String getId();

	String getUrl();

	void setUrl(String url);

	IRepositoryContainer asRepositoryContainer(String url, boolean allowsNull);

	ISVNConnector acquireSVNProxy();

	void releaseSVNProxy(ISVNConnector proxy);
}
