/*
 * Action that opens the filtered update wizard for a workspace folder under version control,
 * giving the wizard both the local folder and its matching remote container.
 */
package com.alrarix.tools.svn.ui.internal.actions;

import com.alrarix.tools.svn.ui.internal.wizards.FilteredUpdateWizard;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.svn.core.IStateFilter;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.ui.action.AbstractNonRecursiveTeamAction;
import org.eclipse.team.svn.ui.utility.UnacceptableOperationNotificator;

/**
 * Filtered Update action. Brings up a wizard to allow
 * filtered updates to subversion repositories
 *
 */

public class FilteredUpdateAction extends AbstractNonRecursiveTeamAction {

	public void runImpl(IAction action) {
		IResource[] resources = UnacceptableOperationNotificator.shrinkResourcesWithNotOnRespositoryParents(getShell(), getSelectedResources(IStateFilter.SF_ONREPOSITORY));
		// Only the first remaining resource is used; any further selected resources are ignored.
		if(resources == null || resources.length == 0){
			return ;
		}
		// The workspace resource is mapped to its remote counterpart; if that is not a remote
		// container, such as for a file, the action ends quietly.
		IRepositoryResource asRepositoryResource = SVNRemoteStorage.instance().asRepositoryResource(resources[0]);
		if(!(asRepositoryResource  instanceof IRepositoryContainer)){
			return ;
		}
		FilteredUpdateWizard wizard = new FilteredUpdateWizard((IRepositoryContainer)asRepositoryResource, (IContainer)resources[0]);
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
	}

	public boolean isEnabled() {
		return true;
	}
}
