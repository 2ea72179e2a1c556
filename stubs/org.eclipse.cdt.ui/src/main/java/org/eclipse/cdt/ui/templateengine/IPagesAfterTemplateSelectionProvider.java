/*
 * Stand-in for CDT's IPagesAfterTemplateSelectionProvider (CDT is not served): adds wizard pages after a project template is chosen.
 */
package org.eclipse.cdt.ui.templateengine;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public interface IPagesAfterTemplateSelectionProvider {
	IWizardDataPage[] createAdditionalPages(IWorkbenchWizard wizard, IWorkbench workbench, IStructuredSelection selection);

	IWizardDataPage[] getCreatedPages(IWorkbenchWizard wizard);
}
