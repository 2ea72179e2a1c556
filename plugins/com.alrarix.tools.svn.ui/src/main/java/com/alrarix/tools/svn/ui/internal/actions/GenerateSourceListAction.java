/*
 * Action that opens the source list generation wizard on the first selected versioned workspace
 * resource, provided it is a folder or project; other selections end silently.
 */
package com.alrarix.tools.svn.ui.internal.actions;

import com.alrarix.tools.svn.ui.internal.wizards.GenerateSourceListWizard;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.svn.core.IStateFilter;
import org.eclipse.team.svn.ui.action.AbstractNonRecursiveTeamAction;
import org.eclipse.team.svn.ui.utility.UnacceptableOperationNotificator;

public class GenerateSourceListAction extends AbstractNonRecursiveTeamAction {

	@Override
	public void runImpl(IAction action) {
		// Resources not on the repository are filtered out before the first one is taken.
		IResource[] resources = UnacceptableOperationNotificator.shrinkResourcesWithNotOnRespositoryParents(getShell(), getSelectedResources(IStateFilter.SF_ONREPOSITORY));
		if(resources == null || resources.length == 0){
			return ;
		}

		// Files end the action without a message or log entry.
		if(!(resources[0] instanceof IContainer)){
			return ;
		}
		GenerateSourceListWizard wizard = new GenerateSourceListWizard((IContainer)resources[0]);
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
