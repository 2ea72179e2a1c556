/*
 * Base for action panels: subclasses build their widgets and produce the action, while this class
 * keeps the project and wizard page handed to it. By default it reports itself complete and
 * enabled.
 */
package com.alrarix.tools.projects.ui.massage.actions;

import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.ui.internal.massage.wizards.MassageProjectPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractMassageActionUI implements IMassageActionUI {
	private IProject project;
	private MassageProjectPage wizardPage;
	public AbstractMassageActionUI(){		
	}
	
	public abstract void createComposite(Composite composite);

	public abstract IMassageAction collectAction();
	
	/**
	 * Always OK here; a subclass overrides this to report input that is not yet usable.
	 */
	public IStatus isComplete() {
		return Status.OK_STATUS;
	}
	
	public boolean isEnabled() {
		return true;
	}
	public void setProject(IProject project) {
		this.project = project;
	}
	
	public IProject getProject(){
		return project;
	}

	public void setWizardPage(MassageProjectPage page) {
		wizardPage = page;
	}
	public MassageProjectPage getWizardPage() {
		return wizardPage;
	}

}
