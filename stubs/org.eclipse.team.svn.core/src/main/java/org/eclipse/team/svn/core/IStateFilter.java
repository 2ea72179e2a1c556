/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.IStateFilter: filters on the svn status of
 * a local resource.
 */
package org.eclipse.team.svn.core;

import org.eclipse.team.svn.core.resource.ILocalResource;

public interface IStateFilter {

	boolean accept(ILocalResource resource);

	/**
	 * Not under version control.
	 */
	IStateFilter SF_UNVERSIONED = resource -> ILocalResource.UNVERSIONED.equals(resource.getStatus());

	/**
	 * Versioned and in the repository already, that is neither unversioned nor only added.
	 */
	IStateFilter SF_ONREPOSITORY = resource -> !ILocalResource.UNVERSIONED.equals(resource.getStatus())
			&& !ILocalResource.ADDED.equals(resource.getStatus());
}
