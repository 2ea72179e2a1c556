package com.alrarix.tools.ide.builder.internal.ui.importwizard;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for importing mkifs build files to OS project.
 */
public class IfsImportWizard extends XfsImportWizard {

/**
 * IfsImportWizard constructor.
 */
public IfsImportWizard() {
    imageType = "ifs";
}

/**
 * @see org.eclipse.jface.wizard.IWizard#addPages
 */
public void addPages() {
    // The base class performFinish forwards to this page, so it has to be created here before
    // Finish can run.
    page = new IfsImportWizardPage("importifs");
    page.setTitle("Import Existing mkifs Buildfile.");
	// The newline splits the page message over two lines.
	page.setMessage("Select the file you would like to import and the project\n"+
    				   "you want to import to.");
    addPage(page);
}
/**
 * Initialize wizard.
 *
 * @param workbench the workbench
 * @param selection the selection
 */
public void init(IWorkbench workbench, IStructuredSelection selection) {
    // Do not forget that the method is overriden
    setWindowTitle("Import mkifs Buildfile");
}

}
