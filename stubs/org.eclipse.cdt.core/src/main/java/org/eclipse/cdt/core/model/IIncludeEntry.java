/*
 * Stand-in for CDT's IIncludeEntry (CDT is not served): an include-folder path entry.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.IPath;

public interface IIncludeEntry extends IPathEntry {
	IPath getIncludePath();

	IPath getFullIncludePath();
}
