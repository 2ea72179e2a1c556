/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.IResourceProvider.
 */
package org.eclipse.team.svn.core.resource;

import org.eclipse.core.resources.IResource;

public interface IResourceProvider {

	IResource[] getResources();
}
