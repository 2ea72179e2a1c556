/*
 * Stand-in for CDT's IPathEntry (CDT is not served): an entry of a project's include, macro or container paths.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.IPath;

public interface IPathEntry {
	int CDT_INCLUDE = 1 << 4;
	int CDT_CONTAINER = 1 << 5;
	int CDT_MACRO = 1 << 6;

	int getEntryKind();

	IPath getPath();
}
