/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.utility.FileUtility.
 */
package org.eclipse.team.svn.core.utility;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.team.svn.core.IStateFilter;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;

public class FileUtility {

	public static String getWorkingCopyPath(IResource resource) {
		return resource.getLocation().toOSString();
	}

	/**
	 * The resources with those of their parents, up to the project, that the filter accepts;
	 * parents come first.
	 */
	public static IResource[] addOperableParents(IResource[] resources, IStateFilter filter) {
		Set<IResource> result = new LinkedHashSet<IResource>();
		for (IResource resource : resources) {
			Set<IResource> parents = new LinkedHashSet<IResource>();
			for (IContainer parent = resource.getParent(); parent != null && parent.getType() != IResource.ROOT
					&& filter.accept(SVNRemoteStorage.instance().asLocalResourceAccessible(parent)); parent = parent.getParent()) {
				parents.add(parent);
			}
			IResource[] ordered = parents.toArray(new IResource[parents.size()]);
			for (int i = ordered.length - 1; i >= 0; i--) {
				result.add(ordered[i]);
			}
			result.add(resource);
		}
		return result.toArray(new IResource[result.size()]);
	}
}
