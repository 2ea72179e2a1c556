/*
 * Stand-in for CDT's ICSourceEntry (CDT is not served): a source folder of a configuration.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

public interface ICSourceEntry {
	IPath getFullPath();

	boolean isValueWorkspacePath();
}
