/*
 * Gives CDT's GCC dependency calculation command objects that prefix each dependency option with
 * "-Wc," so qcc passes it to the compiler; both getDependencySourceInfo overloads return that kind
 * of object.
 */
package com.alrarix.tools.ide.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyInfo;
import org.eclipse.cdt.managedbuilder.makegen.gnu.DefaultGCCDependencyCalculator2;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class QCCDependencyCalculator extends DefaultGCCDependencyCalculator2 {

	public IManagedDependencyInfo getDependencySourceInfo(IPath source, IResource resource, 
												   IBuildObject buildContext, ITool tool, IPath inputToOutput) {
		// Builds the commands from the source path, build context, tool and input-to-output path.
		return new QCCDependencyCalculatorCommands(source, buildContext, tool, inputToOutput);
	}
														 
	public IManagedDependencyInfo getDependencySourceInfo(IPath source, IBuildObject buildContext, 
																  ITool tool, IPath inputToOutput) {
		// Returns the same result as the overload that also takes a resource.
		return new QCCDependencyCalculatorCommands(source, buildContext, tool, inputToOutput);
	}
}
