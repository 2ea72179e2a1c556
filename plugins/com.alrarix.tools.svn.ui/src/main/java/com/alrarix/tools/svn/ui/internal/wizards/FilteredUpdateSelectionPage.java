/*
 * Builds the page of a filtered update, showing a checkbox tree of the remote container. Nodes
 * whose repository-relative path already exists under the local container are highlighted. Moving
 * forward, or finishing, builds a `FilteredUpdateOperation` from the remote container, the local
 * container and the block's cached tree. Going back clears it.
 */
package com.alrarix.tools.svn.ui.internal.wizards;

import com.alrarix.tools.svn.core.internal.operations.FilteredUpdateOperation;
import com.alrarix.tools.svn.core.internal.parsing.EnhancedRepositoryContainer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;
import org.eclipse.team.svn.ui.SVNTeamUIPlugin;
import org.eclipse.team.svn.ui.wizard.AbstractVerifiedWizardPage;

public class FilteredUpdateSelectionPage extends AbstractVerifiedWizardPage {
	/**
	 * Null until `performFinish()` runs, and reset to null by `performCancel()`.
	 */
	protected IActionOperation operationToPerform;
	
	protected IRepositoryContainer remoteContainer;
	protected IContainer localContainer;
	protected SVNRepositoryCheckboxTreeBlock checkboxBlock;
	
	public FilteredUpdateSelectionPage(IRepositoryContainer remoteContainer, IContainer localContainer) {
		super(FilteredUpdateSelectionPage.class.getName(), "Filtered Update", SVNTeamUIPlugin.instance().getImageDescriptor("icons/wizards/newconnect.gif"));
		this.remoteContainer = remoteContainer;
		this.localContainer = localContainer;
		this.setDescription("Select the resources that you wish to update. Hilighted folders are folders which already exist in your workspace.");
	}
	
	@Override
	public void dispose() {
		// The block is created only with the controls, so it may be absent here.
		if (this.checkboxBlock != null) {
			this.checkboxBlock.dispose();
		}
		super.dispose();
	}
	
	protected Composite createControlImpl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(new GridLayout(1, false));
		
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
		composite.setLayoutData(gd);
		this.createTreeViewer(composite);
		
		return composite;
	}
	
	private void createTreeViewer(Composite composite) {
		// No preselection list is passed for updates.
		this.checkboxBlock = new SVNRepositoryCheckboxTreeBlock(this.remoteContainer, null){
			@Override
			protected boolean highlightElement(EnhancedRepositoryContainer element) {
				// Resolves the node's path against the local folder: for example, "src/main" is
				// highlighted when `localContainer/src/main` exists.
				return localContainer.exists(Path.fromPortableString(element.getRepositoryRelativePath()));
			}
		};
		this.checkboxBlock.initializeComposite(composite);
	}
	
	public boolean canFlipToNextPage() {
		return this.isPageComplete();
	}
	
	@Override
	public IWizardPage getNextPage() {
		// `performFinish()` always returns true, so the operation is built before leaving the
		// page.
		return this.performFinish() ? super.getNextPage() : this;
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		this.performCancel();
		return super.getPreviousPage();
	}
	
	public void performCancel() {
		this.operationToPerform = null;
	}
	
	public boolean performFinish() {
		// Builds a new operation on each call from the current checkbox state; it is not run here.
		this.operationToPerform = new FilteredUpdateOperation(this.remoteContainer, this.localContainer, this.checkboxBlock.getCachedTree());
		return true;
	}
	
	public IActionOperation getOperationToPeform() {
		return this.operationToPerform;
	}
}
