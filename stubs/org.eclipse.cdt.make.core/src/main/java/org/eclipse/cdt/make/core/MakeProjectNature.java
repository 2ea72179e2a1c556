/*
 * Stand-in for CDT's make project nature (CDT is not served).
 */
package org.eclipse.cdt.make.core;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class MakeProjectNature extends CProjectNature {
	public static final String NATURE_ID = MakeCorePlugin.PLUGIN_ID + ".makeNature"; //$NON-NLS-1$

	public static void addNature(IProject project, IProgressMonitor monitor) throws CoreException {
		addNature(project, NATURE_ID, monitor);
	}

	/** The command of the builder in the build spec, or null. */
	public static ICommand getBuildSpec(IProjectDescription description, String builderID) {
		for (ICommand c : description.getBuildSpec())
			if (c.getBuilderName().equals(builderID))
				return c;
		return null;
	}
}
