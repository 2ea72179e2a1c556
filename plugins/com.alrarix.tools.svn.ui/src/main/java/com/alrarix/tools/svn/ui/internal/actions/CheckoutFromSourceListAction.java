/*
 * Action on a repository selection that takes the first selected remote file as a source list and
 * copies it to a temporary local path. It then checks that a registered parser accepts that file,
 * and opens the filtered checkout wizard rooted at the file's repository root with the list's
 * local path.
 */
package com.alrarix.tools.svn.ui.internal.actions;

import com.alrarix.tools.svn.core.internal.parsing.SelectionListParserRegistryParser;
import com.alrarix.tools.svn.ui.internal.QNXToolsSvnUIPlugin;
import com.alrarix.tools.svn.ui.internal.wizards.FilteredCheckoutWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.svn.core.history.ResourceContentStorage;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.core.resource.IRepositoryFile;
import org.eclipse.team.svn.core.resource.IRepositoryResource;
import org.eclipse.team.svn.ui.action.AbstractRepositoryTeamAction;

public class CheckoutFromSourceListAction extends AbstractRepositoryTeamAction {

	@Override
	public void runImpl(IAction action) {
		IRepositoryFile file = getFile();
		if (file == null) {
			QNXToolsSvnUIPlugin.getDefault().logWarning(
					"FilteredCheckoutAction was executed on a non-file");
			return;
		}
		// Fetch the selected source list into a temporary local file
		ResourceContentStorage storage = new ResourceContentStorage(file);
		String sourceListPath = storage.getTemporaryPath().toOSString();
		
		// Rejecting the format here keeps the wizard from opening on a file it cannot read; the
		// user sees an error dialog rather than just a log entry.
		if(!SelectionListParserRegistryParser.getInstance().canParse(sourceListPath)) {
			MessageDialog.openError(getShell(), "Error parsing source list", "Unable to parse source list. Invalid format.");
			return;
		}
		
		FilteredCheckoutWizard wizard = new FilteredCheckoutWizard(
				(IRepositoryContainer)file.getRoot(), sourceListPath);
		WizardDialog dialog = new WizardDialog(getShell(), wizard);
		dialog.open();
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * Returns the first selected resource that is a remote file, in selection order, or null when
	 * none is, for example when only folders are selected.
	 */
	private IRepositoryFile getFile(){
		IRepositoryResource[] selectedRepositoryResources = getSelectedRepositoryResources();
		for (int i = 0; i < selectedRepositoryResources.length; i++) {
			if (selectedRepositoryResources[i] instanceof IRepositoryFile) {
				return (IRepositoryFile) selectedRepositoryResources[i];
			}
		}
		return null;
	}
}
