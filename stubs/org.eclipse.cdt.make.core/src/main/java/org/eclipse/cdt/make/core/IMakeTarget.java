/*
 * Stand-in for CDT's IMakeTarget (CDT is not served): a named make target of a project folder; it
 * builds by running its builder with the target's settings.
 */
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IMakeTarget extends IMakeCommonBuildInfo {
	String BUILD_TARGET = ARGS_PREFIX + ".buildTarget"; //$NON-NLS-1$

	String getName();

	String getTargetBuilderID();

	IContainer getContainer();

	void setContainer(IContainer container);

	void setBuildTarget(String target) throws CoreException;

	void setRunAllBuilders(boolean runAllBuilders);

	void build(IProgressMonitor monitor) throws CoreException;
}
