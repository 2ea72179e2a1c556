/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.svnstorage.SVNRepositoryContainer: its
 * children come from svn list.
 */
package org.eclipse.team.svn.core.svnstorage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.connector.SVNConnectorException;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryLocation;
import org.eclipse.team.svn.core.resource.IRepositoryResource;

public class SVNRepositoryContainer extends SVNRepositoryResource implements IRepositoryContainer {

	public SVNRepositoryContainer(IRepositoryLocation location, String url) {
		super(location, url);
	}

	@Override
	public IRepositoryResource[] getChildren() throws SVNConnectorException {
		List<IRepositoryResource> children = new ArrayList<IRepositoryResource>();
		// Children come from the svn command line here, where Subversive lists them through a
		// connector taken from the repository location.
		for (String line : SVNCommandLine.run("list", url).split("\n")) { //$NON-NLS-1$ //$NON-NLS-2$
			if (line.endsWith("/")) { //$NON-NLS-1$
				children.add(new SVNRepositoryContainer(location, url + "/" + line)); //$NON-NLS-1$
			} else if (!line.isEmpty()) {
				children.add(new SVNRepositoryFile(location, url + "/" + line)); //$NON-NLS-1$
			}
		}
		return children.toArray(new IRepositoryResource[children.size()]);
	}
}
