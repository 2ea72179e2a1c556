/*
 * Stand-in for CDT's IManagedDependencyInfo (CDT is not served): what a dependency calculator knows about one source.
 */
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.core.runtime.IPath;

public interface IManagedDependencyInfo {
	IPath getSource();

	IBuildObject getBuildContext();

	ITool getTool();
}
