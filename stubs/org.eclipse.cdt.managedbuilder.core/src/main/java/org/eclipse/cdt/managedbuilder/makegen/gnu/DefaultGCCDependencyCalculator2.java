/*
 * Stand-in for CDT's DefaultGCCDependencyCalculator2 (CDT is not served): makes gcc write .d dependency files while compiling.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGenerator2;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyInfo;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * CDT's calculator also reports a calculator type; this one reports none, since its interface
 * declares no members.
 */
public class DefaultGCCDependencyCalculator2 implements IManagedDependencyGenerator2 {
	public IManagedDependencyInfo getDependencySourceInfo(IPath source, IResource resource, IBuildObject buildContext, ITool tool, IPath topBuildDirectory) {
		// The resource argument is dropped here, while CDT's class passes it on to the commands
		// object.
		return new DefaultGCCDependencyCalculator2Commands(source, buildContext, tool, topBuildDirectory);
	}

	public IManagedDependencyInfo getDependencySourceInfo(IPath source, IBuildObject buildContext, ITool tool, IPath topBuildDirectory) {
		return new DefaultGCCDependencyCalculator2Commands(source, buildContext, tool, topBuildDirectory);
	}
}
