package com.alrarix.tools.ide.project.ui.model;

import com.alrarix.tools.model.AnnotationModel;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Makes the contents of a new project from the values the wizard panels put in the model. Named
 * by the generator elements of a template in the projectTemplates extension point.
 */
public interface IProjectGenerator {

	/**
	 * Puts the generator's defaults into the model before the panels are shown.
	 */
	void assignDefaults(AnnotationModel model);

	/**
	 * Fills the created, open project; may set NewProject.FILE_TO_OPEN and add
	 * NewProject.POST_CREATION_JOBS.
	 */
	void createProjectContents(IProject project, AnnotationModel model, IProgressMonitor progress) throws CoreException;

	/**
	 * @return the longest project name the generator accepts
	 */
	int getProjectNameLenLimit();
}
