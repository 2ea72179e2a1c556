/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation.
 */
package org.eclipse.team.svn.core.svnstorage;

import org.eclipse.team.svn.core.connector.ISVNConnector;
import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;

public class SVNRepositoryLocation implements IRepositoryLocation {

	private final String id;
	private String url;

	public SVNRepositoryLocation(String id) {
		this.id = id;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public void setUrl(String url) {
		this.url = SVNRepositoryResource.trim(url);
	}

	@Override
	public IRepositoryContainer asRepositoryContainer(String url, boolean allowsNull) {
		return new SVNRepositoryContainer(this, url);
	}

	@Override
	public ISVNConnector acquireSVNProxy() {
		return new SVNCommandLine();
	}

	/**
	 * Does nothing in this stub, while Subversive's location takes the proxy back for reuse.
	 */
	@Override
	public void releaseSVNProxy(ISVNConnector proxy) {
	}

	@Override
	public String toString() {
		return url;
	}
}
