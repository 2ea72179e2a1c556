/*
 * Stand-in for CDT's PathEntryContainerInitializer (CDT is not served): contributed to the
 * PathEntryContainerInitializer point for a container id, it sets the container of a project's
 * container entry (CoreModel.setPathEntryContainer) when the entry is first resolved.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public abstract class PathEntryContainerInitializer {
	public abstract void initialize(IPath containerPath, ICProject project) throws CoreException;
}
