/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage: the registered
 * repository locations (kept for the session) and the svn state of workspace resources, asked of
 * svn info and svn status.
 */
package org.eclipse.team.svn.core.svnstorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.ILocalResource;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;

public class SVNRemoteStorage {

	private static final SVNRemoteStorage INSTANCE = new SVNRemoteStorage();

	private static final Pattern INFO = Pattern.compile("kind=\"(\\w+)\".*?<url>(.*?)</url>.*?<root>(.*?)</root>", Pattern.DOTALL); //$NON-NLS-1$

	private final List<IRepositoryLocation> locations = new ArrayList<IRepositoryLocation>();

	public static SVNRemoteStorage instance() {
		return INSTANCE;
	}

	public synchronized IRepositoryLocation[] getRepositoryLocations() {
		return locations.toArray(new IRepositoryLocation[locations.size()]);
	}

	public synchronized void addRepositoryLocation(IRepositoryLocation location) {
		locations.add(location);
	}

	public synchronized void removeRepositoryLocation(IRepositoryLocation location) {
		locations.remove(location);
	}

	/**
	 * The repository item of a working copy resource; for a resource not in the working copy, the
	 * item of that name under its parent's. Null when no parent is versioned.
	 */
	public IRepositoryResource asRepositoryResource(IResource resource) {
		IRepositoryResource remote = resource.getLocation() == null ? null : asRepositoryResource(resource.getLocation().toFile());
		if (remote == null && resource.getType() != IResource.PROJECT && resource.getParent() != null) {
			IRepositoryResource parent = asRepositoryResource(resource.getParent());
			if (parent != null) {
				String url = parent.getUrl() + "/" + resource.getName(); //$NON-NLS-1$
				remote = resource.getType() == IResource.FILE ? new SVNRepositoryFile(parent.getRepositoryLocation(), url)
						: new SVNRepositoryContainer(parent.getRepositoryLocation(), url);
			}
		}
		return remote;
	}

	public IRepositoryLocation getRepositoryLocation(IResource resource) {
		IRepositoryResource remote = asRepositoryResource(resource);
		return remote != null ? remote.getRepositoryLocation() : null;
	}

	public ILocalResource asLocalResourceAccessible(IResource resource) {
		String status = ILocalResource.UNVERSIONED;
		try {
			// Each call runs svn status again, while Subversive's SVNRemoteStorage answers from
			// its cache of local resources.
			String line = SVNCommandLine.run("status", "-v", "--depth", "empty", resource.getLocation().toOSString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			if (!line.isEmpty() && line.charAt(0) != '?' && line.charAt(0) != 'I') {
				status = line.charAt(0) == 'A' ? ILocalResource.ADDED : ILocalResource.NORMAL;
			}
		} catch (SVNConnectorException e) {
			// not inside a working copy
		}
		final String result = status;
		return new ILocalResource() {
			@Override
			public IResource getResource() {
				return resource;
			}

			@Override
			public String getStatus() {
				return result;
			}
		};
	}

	public IRepositoryResource asRepositoryResource(File file) {
		try {
			String info = SVNCommandLine.run("info", "--xml", file.getPath()); //$NON-NLS-1$ //$NON-NLS-2$
			Matcher m = INFO.matcher(info);
			return m.find() ? asRepositoryResource(m.group(1), m.group(2), m.group(3)) : null;
		} catch (SVNConnectorException e) {
			return null;
		}
	}

	private synchronized IRepositoryResource asRepositoryResource(String kind, String url, String root) {
		IRepositoryLocation location = null;
		for (IRepositoryLocation next : locations) {
			if ((url + "/").startsWith(next.getUrl() + "/")) { //$NON-NLS-1$ //$NON-NLS-2$
				location = next;
			}
		}
		if (location == null) {
			location = new SVNRepositoryLocation(root);
			location.setUrl(root);
		}
		return "dir".equals(kind) ? new SVNRepositoryContainer(location, url) : new SVNRepositoryFile(location, url); //$NON-NLS-1$
	}
}
