/*
 * Stand-in for CDT's IPathEntry (CDT is not served): an entry of a project's include, macro or container paths.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.IPath;

public interface IPathEntry {
	int CDT_INCLUDE = 3;
	int CDT_MACRO = 4;
	int CDT_CONTAINER = 10;

	int getEntryKind();

	IPath getPath();
}
