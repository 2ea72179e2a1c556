/*
 * Stand-in for CDT's CPathContainerWizard (CDT is not served): adds or edits a contributed path
 * container of a project: on a new container it first lists the contributed container pages, then
 * shows the one picked; on an existing container it shows the page that made it.
 */
package org.eclipse.cdt.internal.ui.dialogs.cpaths;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.cdt.ui.CUIPlugin;
import org.eclipse.cdt.ui.wizards.IPathEntryContainerPage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class CPathContainerWizard extends Wizard {
	private final IContainerEntry entryToEdit;
	private final ICProject project;
	private final IPathEntry[] currentEntries;
	private CPathContainerDescriptor pageDescriptor;
	private SelectionPage selectionPage;
	private IPathEntryContainerPage containerPage;

	/**
	 * @param entryToEdit the container entry to edit, or null for a new one
	 * @param pageDescriptor the page of the entry to edit, or null to let the user pick one
	 */
	public CPathContainerWizard(IContainerEntry entryToEdit, CPathContainerDescriptor pageDescriptor, ICProject project, IPathEntry[] currentEntries) {
		this.entryToEdit = entryToEdit;
		this.pageDescriptor = pageDescriptor;
		this.project = project;
		this.currentEntries = currentEntries;
		setWindowTitle(entryToEdit == null ? "Add Contributed Path Container" : "Edit Path Container"); //$NON-NLS-1$ //$NON-NLS-2$
		setForcePreviousAndNextButtons(pageDescriptor == null);
	}

	@Override
	public void addPages() {
		if (pageDescriptor == null) {
			selectionPage = new SelectionPage();
			addPage(selectionPage);
		} else {
			containerPage = createContainerPage(pageDescriptor);
			if (containerPage != null)
				addPage(containerPage);
		}
	}

	private IPathEntryContainerPage createContainerPage(CPathContainerDescriptor descriptor) {
		try {
			IPathEntryContainerPage page = descriptor.createPage();
			page.initialize(project, currentEntries);
			page.setSelection(entryToEdit);
			return page;
		} catch (CoreException e) {
			CUIPlugin.getDefault().getLog().log(e.getStatus());
			return null;
		}
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page != selectionPage)
			return null;
		CPathContainerDescriptor picked = selectionPage.getDescriptor();
		if (picked != pageDescriptor || containerPage == null) {
			pageDescriptor = picked;
			containerPage = picked == null ? null : createContainerPage(picked);
			if (containerPage != null)
				containerPage.setWizard(this);
		}
		return containerPage;
	}

	@Override
	public boolean canFinish() {
		return containerPage != null && getContainer() != null && getContainer().getCurrentPage() == containerPage && containerPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		return containerPage.finish();
	}

	/** The container entries the page made. */
	public IContainerEntry[] getNewEntries() {
		return containerPage == null ? new IContainerEntry[0] : containerPage.getNewContainers();
	}

	/** Lists the contributed container pages. */
	private class SelectionPage extends WizardPage {
		private TableViewer list;

		SelectionPage() {
			super("CPathContainerSelectionPage"); //$NON-NLS-1$
			setTitle("Add Contributed Path Container"); //$NON-NLS-1$
			setDescription("Select the kind of path container to add."); //$NON-NLS-1$
			setPageComplete(false);
		}

		@Override
		public void createControl(Composite parent) {
			list = new TableViewer(parent, SWT.SINGLE | SWT.BORDER);
			list.setContentProvider(ArrayContentProvider.getInstance());
			list.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					return ((CPathContainerDescriptor) element).getName();
				}
			});
			list.setInput(CPathContainerDescriptor.getDescriptors());
			list.addSelectionChangedListener(e -> setPageComplete(getDescriptor() != null));
			list.addDoubleClickListener(e -> {
				if (getDescriptor() != null)
					getContainer().showPage(getNextPage());
			});
			setControl(list.getControl());
		}

		CPathContainerDescriptor getDescriptor() {
			return (CPathContainerDescriptor) ((IStructuredSelection) list.getSelection()).getFirstElement();
		}
	}
}
