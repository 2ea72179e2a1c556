/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.svnstorage.SVNRepositoryResource: a
 * repository item; existence is asked of svn info.
 */
package org.eclipse.team.svn.core.svnstorage;

import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;

public abstract class SVNRepositoryResource implements IRepositoryResource {

	protected final IRepositoryLocation location;
	protected final String url;

	protected SVNRepositoryResource(IRepositoryLocation location, String url) {
		this.location = location;
		this.url = trim(url);
	}

	static String trim(String url) {
		return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url; //$NON-NLS-1$
	}

	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public String getName() {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	@Override
	public boolean exists() throws SVNConnectorException {
		try {
			// Existence is asked of the svn command line here, unlike Subversive, which asks a
			// connector from the location.
			SVNCommandLine.run("info", url); //$NON-NLS-1$
			return true;
		} catch (SVNConnectorException e) {
			// W170000 / E170000: no such path in the repository
			if (e.getMessage() != null && e.getMessage().contains("170000")) { //$NON-NLS-1$
				return false;
			}
			throw e;
		}
	}

	@Override
	public IRepositoryResource getParent() {
		if (location != null && url.equals(location.getUrl()) || url.lastIndexOf('/') <= url.indexOf("//") + 1) { //$NON-NLS-1$
			return null;
		}
		return new SVNRepositoryContainer(location, url.substring(0, url.lastIndexOf('/')));
	}

	@Override
	public IRepositoryResource getRoot() {
		return location != null ? location.asRepositoryContainer(location.getUrl(), false) : this;
	}

	@Override
	public IRepositoryLocation getRepositoryLocation() {
		return location;
	}

	@Override
	public IRepositoryContainer asRepositoryContainer(String url, boolean allowsNull) {
		return new SVNRepositoryContainer(location, url);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IRepositoryResource && obj.getClass() == getClass() && url.equals(((IRepositoryResource) obj).getUrl());
	}

	@Override
	public int hashCode() {
		return url.hashCode();
	}

	@Override
	public String toString() {
		return url;
	}
}
