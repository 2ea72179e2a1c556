/*
 * Project nature that only records the project it is attached to; configuring and deconfiguring it
 * change nothing.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class TargetNature implements IProjectNature {
	private IProject fproject = null;

	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return fproject;
	}
	public void setProject(IProject project) {
		fproject = project;
	}
}
