/*
 * Stand-in for CDT's IManagedBuilderMakefileGenerator (CDT is not served): generates the makefiles of a managed build.
 */
package org.eclipse.cdt.managedbuilder.makegen;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;

/**
 * Generates makefiles, which take the constant name, and reports the outcome through MultiStatus
 * results and CoreException.
 */
public interface IManagedBuilderMakefileGenerator {
	String MAKEFILE_NAME = "makefile"; //$NON-NLS-1$

	void initialize(IProject project, IManagedBuildInfo info, IProgressMonitor monitor);

	IPath getBuildWorkingDir();

	String getMakefileName();

	void generateDependencies() throws CoreException;

	boolean isGeneratedResource(IResource resource);

	void regenerateDependencies(boolean force) throws CoreException;

	MultiStatus generateMakefiles(IResourceDelta delta) throws CoreException;

	MultiStatus regenerateMakefiles() throws CoreException;
}
