/*
 * Stand-in for CDT's IPathEntryContainer (CDT is not served): the entries a path container entry stands for.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.IPath;

public interface IPathEntryContainer {
	IPathEntry[] getPathEntries();

	IPath getPath();
}
