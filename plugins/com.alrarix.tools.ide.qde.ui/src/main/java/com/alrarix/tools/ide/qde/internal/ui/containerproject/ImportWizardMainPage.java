/*
 * A wizard page that reuses the platform's external project import page unchanged and only sets
 * its localized title and description. ImportWizard reads the chosen project handle from it and
 * also passes it to the selection page.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.ui.Messages;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.wizards.datatransfer.WizardExternalProjectImportPage;

public class ImportWizardMainPage extends WizardExternalProjectImportPage {
    public ImportWizardMainPage() {
        super();
		setTitle(Messages.getString("ImportWizardMainPage.dlgTitle")); //$NON-NLS-1$
		setDescription(Messages.getString("ImportWizardMainPage.dlgDescription")); //$NON-NLS-1$		
    }
    
    /**
	 * Creates the project location specification controls.
	 *
	 * @param parent the parent control
	 */ 
	public void createControl(Composite parent) {
		super.createControl(parent);
}

}
