/*
 * Wizard that wraps a single MassageProjectPage built for the given project and template.
 * Finishing, the finish check and the resulting action list are all handed on to that page.
 */
package com.alrarix.tools.projects.ui.massage.actions;

import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.core.massage.actions.IMassageTemplate;
import com.alrarix.tools.projects.ui.internal.massage.wizards.MassageProjectPage;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class MassageProjectWizard extends Wizard implements INewWizard {
	protected MassageProjectPage page;
	protected IProject project;
	protected IMassageTemplate template;

	public MassageProjectWizard( IProject project, IMassageTemplate template ) {
		setWindowTitle("Massage Project");
		this.project = project;
		this.template = template;
	}
	
	/**
	 * {@inheritDoc}
	 * @see org.eclipse.ui.IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}


	public void addPages() {
		// The page is created here, so it stays null until the wizard framework calls addPages,
		// and performFinish, canFinish and getActions all depend on it.
		addPage(page = new MassageProjectPage(project, template));
	}


	public boolean performFinish() {
		if (page.performFinish()) {
			return true;
		}
		return false;
	}


	/**
	 * Finish is enabled exactly when the page reports itself complete.
	 */
	public boolean canFinish() {
		return page.isPageComplete();
	}
	

	public List<IMassageAction> getActions() {
		return page.getActions();
	}
	

}
