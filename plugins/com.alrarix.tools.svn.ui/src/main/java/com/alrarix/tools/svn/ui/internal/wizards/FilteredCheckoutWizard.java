/*
 * Hosts the single filtered-checkout page and, on finish, turns its choices into one composite
 * job. The checkout operation is added first. If massage is requested, a `MassageProjectWizard`
 * dialog is shown for the target project, and its actions are appended as a second step. The
 * composite is then scheduled. Cancelling the massage dialog leaves this wizard open with nothing
 * scheduled.
 */
package com.alrarix.tools.svn.ui.internal.wizards;

import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.ui.massage.actions.MassageProjectWizard;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.operation.CompositeOperation;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.ui.SVNUIMessages;
import org.eclipse.team.svn.ui.utility.UIMonitorUtility;
import org.eclipse.team.svn.ui.wizard.AbstractSVNWizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class FilteredCheckoutWizard extends AbstractSVNWizard implements INewWizard {
	protected FilteredCheckoutSelectionPage selectionPage;
	protected IRepositoryContainer container;
	/**
	 * Stays null when the single-argument constructor is used.
	 */
	protected Object selectionList;
	
	public FilteredCheckoutWizard(IRepositoryContainer container) {
		super();
		this.setWindowTitle("Filtered Checkout");
		this.container = container;
	}
	
	public FilteredCheckoutWizard(IRepositoryContainer root, Object selectionList) {
		this(root);
		this.selectionList = selectionList;
	}
	
	public void addPages() {
		// Keeps a reference to the page, because finish reads the operation and the massage
		// choices from it.
		this.addPage(this.selectionPage = new FilteredCheckoutSelectionPage(this.container, this.selectionList));
	}
	
	public IActionOperation getOperationToPerform() {
		return this.selectionPage.getOperationToPeform();
	}
	
	/**
	 * The workbench selection is not used; the container comes from the constructor.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}
	
	public boolean performFinish() {
		// Rebuilds the page's operation from the current field values, even if one was built on
		// Next.
		if (this.selectionPage.performFinish()) {
			CompositeOperation compositeOperation = new CompositeOperation("Filtered Checkout", SVNUIMessages.class);
			IActionOperation op = this.selectionPage.getOperationToPeform();
			if (op != null) {
				compositeOperation.add(op);
				
				if (selectionPage.isRunMassage()) {
					// The massage wizard runs before anything is scheduled, so its actions are
					// collected before the checkout runs.
					IProject project = selectionPage.getProject();
					if (project != null) {
						MassageProjectWizard wizard = new MassageProjectWizard(project, selectionPage.getSelectedMassageTemplate());
						WizardDialog dialog = new WizardDialog(getShell(), wizard);
						
						if (dialog.open() != Dialog.OK) {
							// Returning false keeps this wizard open, and nothing is scheduled.
							return false;
						}
						
						// Captured as final so the anonymous operation can run the list later,
						// after the checkout.
						final List<IMassageAction> actions= wizard.getActions();
						compositeOperation.add(new AbstractActionOperation("Project massage", SVNUIMessages.class) {
							
							protected void runImpl(IProgressMonitor monitor) throws Exception {
								for(IMassageAction action : actions) {
									// Each action's status is reported in list order.
									reportStatus(action.run(monitor));
								}
							}
						});
					}
				}
				
				// Runs the composite in insertion order: checkout, then the optional massage step.
				UIMonitorUtility.doTaskScheduledActive(compositeOperation);
			}
			return true;
		}
		return false;
	}
}
