/*
 * A project nature that only records its project. configure and deconfigure do nothing, so adding
 * or removing the nature changes no project settings.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Project nature marking a project as a qconn target.
 */
public class QconnTargetNature implements IProjectNature {
	private IProject	fproject =  null;
	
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
