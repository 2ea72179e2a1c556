/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.resource.ILocalResource: a workspace
 * resource with its svn status.
 */
package org.eclipse.team.svn.core.resource;

import org.eclipse.core.resources.IResource;

public interface ILocalResource {

	String UNVERSIONED = "unversioned"; //$NON-NLS-1$
	String ADDED = "added"; //$NON-NLS-1$
	String NORMAL = "normal"; //$NON-NLS-1$

	IResource getResource();

	/**
	 * One of UNVERSIONED, ADDED or NORMAL.
	 */
	String getStatus();
}
