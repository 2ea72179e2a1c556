/*
 * Stand-in for CDT's DefaultGCCDependencyCalculator2Commands (CDT is not served): the gcc options that write a source's dependency (.d) file next to its object.
 */
package org.eclipse.cdt.managedbuilder.makegen.gnu;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyCommands;
import org.eclipse.core.runtime.IPath;

public class DefaultGCCDependencyCalculator2Commands implements IManagedDependencyCommands {
	private final IPath source;
	private final IBuildObject buildContext;
	private final ITool tool;

	public DefaultGCCDependencyCalculator2Commands(IPath source, IBuildObject buildContext, ITool tool, IPath topBuildDirectory) {
		this.source = source;
		this.buildContext = buildContext;
		this.tool = tool;
	}

	/** -MMD -MP -MF"$(@:%.o=%.d)" -MT"$(@)": gcc writes make rules for the headers it reads. */
	@Override
	public String[] getDependencyCommandOptions() {
		return new String[] { "-MMD", "-MP", "-MF\"$(@:%.o=%.d)\"", "-MT\"$(@)\"" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	@Override
	public IPath getSource() {
		return source;
	}

	@Override
	public IBuildObject getBuildContext() {
		return buildContext;
	}

	@Override
	public ITool getTool() {
		return tool;
	}
}
