package com.alrarix.tools.ide.builder.internal.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Nature of System Builder projects (id com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature).
 * The project creator and the model migration put the System Builder into the build spec
 * themselves, so configuring the nature changes nothing.
 */
public class QNXSystemBuilderNature implements IProjectNature {
	private IProject project;

	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
