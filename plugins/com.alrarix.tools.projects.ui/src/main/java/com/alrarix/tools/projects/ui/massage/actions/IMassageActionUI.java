/*
 * Contract for one action's panel on the massage-project page. An implementation builds its
 * controls in a parent, says whether it is enabled and complete, and turns its input into an
 * IMassageAction.
 */
package com.alrarix.tools.projects.ui.massage.actions;

import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.ui.internal.massage.wizards.MassageProjectPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

public interface IMassageActionUI {	
	public void createComposite(Composite parent);
	public IMassageAction collectAction();
	public boolean isEnabled();
	public void setProject(IProject project);
	public void setWizardPage(MassageProjectPage wizardPage);
	public IStatus isComplete();
}
