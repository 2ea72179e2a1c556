/*
 * Stand-in for CDT's IMakeTargetManager (CDT is not served): the make targets of projects (kept in
 * the project's .cproject file) and the target builders contributed to
 * org.eclipse.cdt.make.core.MakeTargetBuilder.
 */
package org.eclipse.cdt.make.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public interface IMakeTargetManager {
	IMakeTarget createTarget(IProject project, String name, String targetBuilderID) throws CoreException;

	void addTarget(IMakeTarget target) throws CoreException;

	void addTarget(IContainer container, IMakeTarget target) throws CoreException;

	void removeTarget(IMakeTarget target) throws CoreException;

	boolean targetExists(IMakeTarget target);

	IMakeTarget[] getTargets(IContainer container) throws CoreException;

	IMakeTarget findTarget(IContainer container, String name) throws CoreException;

	IProject[] getTargetBuilderProjects() throws CoreException;

	String getBuilderID(String targetBuilderID);

	boolean hasTargetBuilder(IProject project);

	String[] getTargetBuilders(IProject project);
}
