package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page used for creating an individual debug token
 * 
 */
public class DeploymentSetupIndividualDeveloperDebugTokenPage extends AbstractDeviceConfigurationPage {
    public static final String NAME = "IndividualDeveloperDebugToken"; //$NON-NLS-1$

    /**
     * Constructor. Creates a new DeploymentSetupIndividualDeveloperDebugTokenPage.
     * 
     * @param model The Deployment SetupWizard Descriptor class that contains
     *            the data used within the Deployment Setup Wizard.
     */
    protected DeploymentSetupIndividualDeveloperDebugTokenPage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupIndividualDeveloperDebugTokenPage_title, model);
    }
    
    public void createControl(Composite parent) {
    	super.createControl(parent);

    	// The description, spacer and configuration area are added in that order, which is their
    	// order on the page.
    	Label descriptionLabel = new Label(composite, SWT.WRAP);
    	descriptionLabel.setText(Messages.DeploymentSetupIndividualDeveloperDebugTokenPage_description);
        // Top-aligned so the text stays at the top of its cell when the page is taller than its
        // content.
        GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        gd.widthHint = 575;
        descriptionLabel.setLayoutData(gd);
                
        createVerticalFillSpacer(composite);
        
        createDeviceConfigurationArea(composite);
    }
}
