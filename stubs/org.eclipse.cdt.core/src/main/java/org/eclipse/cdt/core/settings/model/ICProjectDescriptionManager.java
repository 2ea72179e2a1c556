/*
 * Stand-in for CDT's ICProjectDescriptionManager (CDT is not served): loads, creates and saves the
 * C/C++ descriptions of projects.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Declares only part of CDT's interface: CDT also offers flag-based overloads such as
 * getProjectDescription(IProject, int), which this stub does not declare.
 */
public interface ICProjectDescriptionManager {
	ICProjectDescription getProjectDescription(IProject project);

	ICProjectDescription getProjectDescription(IProject project, boolean write);

	ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) throws CoreException;

	ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists, boolean creating) throws CoreException;

	void setProjectDescription(IProject project, ICProjectDescription des) throws CoreException;

	void setProjectDescription(IProject project, ICProjectDescription des, boolean force, IProgressMonitor monitor) throws CoreException;

	void addCProjectDescriptionListener(ICProjectDescriptionListener listener, int eventTypes);

	void removeCProjectDescriptionListener(ICProjectDescriptionListener listener);
}
