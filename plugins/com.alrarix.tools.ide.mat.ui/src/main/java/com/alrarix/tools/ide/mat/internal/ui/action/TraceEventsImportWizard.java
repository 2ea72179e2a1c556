package com.alrarix.tools.ide.mat.internal.ui.action;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Import wizard hosting ImportTraceEventsWizardPage.
 */
public class TraceEventsImportWizard extends Wizard implements IImportWizard {

	ImportTraceEventsWizardPage fPage;

	public void addPages() {
		super.addPages();
		addPage(fPage = new ImportTraceEventsWizardPage());
	};

	/*
	 * @see IWorkbenchWizard#performFinish()
	 */
	public boolean performFinish() {
		// The same import as ImportTraceEventsDialog's OK, on the page's file and checked session.
		ImportTraceEventsDialog.importEvents(fPage.fText.getText(), fPage.fCheckTable.getCheckedElements());
		// Detaches the viewer from the model before the wizard closes, as the dialog does.
		fPage.fCheckTable.setInput(null);
		return true;
	}

	/*
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle("Import File events");
	}

}
