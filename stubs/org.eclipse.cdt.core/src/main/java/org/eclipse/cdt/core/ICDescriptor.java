/*
 * Stand-in for CDT's ICDescriptor (CDT is not served): the older DOM view of a project's shared
 * settings, kept in the same .cproject file as the project description.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

public interface ICDescriptor {
	IProject getProject();

	Element getProjectData(String id) throws CoreException;

	void saveProjectData() throws CoreException;
}
