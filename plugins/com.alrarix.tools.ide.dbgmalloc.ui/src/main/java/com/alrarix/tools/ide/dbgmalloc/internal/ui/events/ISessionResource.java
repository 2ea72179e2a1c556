/*
 * Describes a resource within an analysis session, with its parent, owning session, workspace
 * resource and path. Callers can search it for event markers by type, subtype inclusion and depth.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface ISessionResource {
	public String getSessionID();
	public IResource getResource();
	public boolean exists();
	public boolean isAccessible();
	public ISessionResource getParent();
	public ISessionResource getSession();
	public IPath getFullPath();
	public IEventMarker[] findMarkers(String markerType, boolean includeSubtypes, int depth) throws CoreException;
}
