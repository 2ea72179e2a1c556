/*
 * Presents a wizard page that shows the licensing diagnostic message, with the label group built
 * by QNXLicenseCheck as its control; it always reports itself incomplete and unable to flip
 * forward, so the wizard cannot move past it.
 */
package com.alrarix.tools.utils.ui.licensing;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class QNXLicensePage extends WizardPage {
    public QNXLicensePage() {
        this("QNX Licensing", QNXLicenseCheck.getStandardDiagnosticMessage());
    }

    public QNXLicensePage(String title, String description) {
        // The page name stays fixed even when a custom title is given.
        super("QNX Licensing");
        setTitle(title);
        setDescription(description);
    }

    @Override
    public void createControl(Composite parent) {
        Composite block = QNXLicenseCheck.createNoLicensingBlock(parent);
        setControl(block);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
     */
    @Override
    public boolean canFlipToNextPage() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#isPageComplete()
     */
    @Override
    public boolean isPageComplete() {
        return false;
    }
}
