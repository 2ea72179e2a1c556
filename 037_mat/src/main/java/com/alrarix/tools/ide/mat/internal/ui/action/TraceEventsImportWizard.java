package com.alrarix.tools.ide.mat.internal.ui.action;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard hosting ImportTraceEventsWizardPage.
 */
public class TraceEventsImportWizard extends Wizard implements IImportWizard {

	public void addPages() {
		super.addPages();
		addPage(new ImportTraceEventsWizardPage());
	};

	/*
	 * @see IWorkbenchWizard#performFinish()
	 */
	public boolean performFinish() {
		// Returning false keeps the wizard open on Finish, so this path performs no import.
		return false;
	}

	/*
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Import File events");
	}

}
