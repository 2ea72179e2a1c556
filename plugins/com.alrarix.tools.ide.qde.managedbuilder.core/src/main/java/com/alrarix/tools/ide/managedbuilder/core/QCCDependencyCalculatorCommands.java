package com.alrarix.tools.ide.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.makegen.gnu.DefaultGCCDependencyCalculator2Commands;
import org.eclipse.core.runtime.IPath;

public class QCCDependencyCalculatorCommands extends DefaultGCCDependencyCalculator2Commands {

	/**
	 * Constructor.
	 * 
	 * @param source IPath - project relative source file location
	 * @param target IBuildObject - target build object
	 * @param tool ITool - tool the dependency options come from
	 */
	public QCCDependencyCalculatorCommands(IPath source, IBuildObject target,
								  ITool tool, IPath inputToOutput) {
		super(source, target, tool, inputToOutput);
	}
															  
	/* Each option is passed through qcc to the compiler with "-Wc," */
	public String[] getDependencyCommandOptions() {
		// The superclass array is rewritten in place and then returned. An empty array comes back
		// unchanged.
		String[] opts = super.getDependencyCommandOptions();
		for (int i=0; i < opts.length; i++) {
			// Prefixing makes qcc hand the option on to the compiler, so option X becomes "-Wc,X".
			opts[i] = "-Wc," + opts[i];
		}
		return opts;
	}

}
