package com.alrarix.tools.ide.builder.internal.ui.importwizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for importing mkefs build files to OS project.
 */
public class EfsImportWizard extends XfsImportWizard {

public EfsImportWizard() {
	imageType = "efs";
}

/**
 * @see org.eclipse.jface.wizard.IWizard#addPages
 */
public void addPages() {
	// The base class performFinish forwards to this page, so it has to be set here before Finish
	// can run.
	page = new EfsImportWizardPage("importefs");
	page.setTitle("Import Existing mkefs Buildfile.");
	page.setMessage("Select the file you would like to import and the project\n" +
					   "to import to.");
	addPage(page);
}

/**
 * Only sets the window title; the workbench and selection are ignored, so the project is always
 * picked on the page.
 */
public void init(IWorkbench workbench, IStructuredSelection selection) {
	// Do not forget that the method is overriden
	setWindowTitle("Import mkefs Buildfile");
}

}
