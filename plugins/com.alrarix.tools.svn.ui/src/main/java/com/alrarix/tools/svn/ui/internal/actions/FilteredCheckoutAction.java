/*
 * Action that opens the filtered checkout wizard on the first selected remote folder; when the
 * selection holds no container it logs a warning and does nothing.
 */
package com.alrarix.tools.svn.ui.internal.actions;

import com.alrarix.tools.svn.ui.internal.QNXToolsSvnUIPlugin;
import com.alrarix.tools.svn.ui.internal.wizards.FilteredCheckoutWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.ui.action.AbstractRepositoryTeamAction;

public class FilteredCheckoutAction extends AbstractRepositoryTeamAction {

	public void runImpl(IAction action) {
		IRepositoryContainer container = getContainer();
		if(container == null){
			QNXToolsSvnUIPlugin.getDefault().logWarning("FilteredCheckoutAction was executed on a non-container");
			return ;
		}
		// Uses the constructor without a source list path, unlike the source list action.
		FilteredCheckoutWizard wizard = new FilteredCheckoutWizard(container);
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Scans the selection in order and returns the first container, or null, so a mixed selection
	 * of files and folders still works as long as one folder is present.
	 */
	private IRepositoryContainer getContainer(){
		IRepositoryResource[] selectedRepositoryResources = getSelectedRepositoryResources();
		for (int i = 0; i < selectedRepositoryResources.length; i++) {
			if(selectedRepositoryResources[i] instanceof IRepositoryContainer){
				return (IRepositoryContainer) selectedRepositoryResources[i];
			}
		}
		return null;
	}
}
