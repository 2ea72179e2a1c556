/*
 * Wraps the single filtered-update page. On finish, it has the page build its update operation and
 * schedules that operation to run.
 */
package com.alrarix.tools.svn.ui.internal.wizards;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.ui.utility.UIMonitorUtility;
import org.eclipse.team.svn.ui.wizard.AbstractSVNWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class FilteredUpdateWizard extends AbstractSVNWizard implements INewWizard {
	protected FilteredUpdateSelectionPage selectionPage;
	protected IRepositoryContainer remoteContainer;
	protected IContainer localContainer;
	
	public FilteredUpdateWizard(IRepositoryContainer remoteContainer, IContainer localContainer) {
		super();
		this.setWindowTitle("Filtered Update");
		this.remoteContainer = remoteContainer;
		this.localContainer = localContainer;
	}
	
	public void addPages() {
		// The page reference is kept, because finish and `getOperationToPerform()` read from it.
		this.addPage(this.selectionPage = new FilteredUpdateSelectionPage(this.remoteContainer, this.localContainer));
	}
	
	public IActionOperation getOperationToPerform() {
		return this.selectionPage.getOperationToPeform();
	}
	
	/**
	 * The workbench selection is ignored; both containers come from the constructor.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	public boolean performFinish() {
		// Rebuilds the operation from the page's current tree state before scheduling it.
		if (this.selectionPage.performFinish()) {
			IActionOperation op = this.selectionPage.getOperationToPeform();
			if (op != null) {
				// Schedules the operation when one was built; finish still returns true even if
				// the operation is null.
				UIMonitorUtility.doTaskScheduledActive(op);
			}
			return true;
		}
		return false;
	}
}
