package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Wizard page that remembers the workbench selection the wizard was opened on, and shows one
 * error at a time.
 */
public abstract class AbstractSelectionWizardPage extends WizardPage {
	private final ISelection selection;

	protected AbstractSelectionWizardPage(ISelection selection, String pageName) {
		super(pageName);
		this.selection = selection;
	}

	protected ISelection getSelection() {
		return selection;
	}

	/**
	 * The first selected element as a resource, or null when there is none.
	 */
	protected IResource getResourceFromSelection() {
		IResource result = null;
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			if (first instanceof IResource) {
				result = (IResource) first;
			} else if (first instanceof IAdaptable) {
				result = ((IAdaptable) first).getAdapter(IResource.class);
			}
		}
		return result;
	}

	/**
	 * Shows the message as the page's error; null clears it. The page is complete only without
	 * an error.
	 */
	protected void updateError(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
}
