/*
 * Builds the final page of a deployment setup wizard, which says that setup is complete and
 * summarizes choices held in the shared wizard model. createControl lays out fixed instructions
 * plus a registration link, an export-location label and a device list, whose text stays empty
 * until pageChanged calls updatePage. updatePage reads the model on each page change, fills or
 * hides those controls and lays out the composite again. Two links finish the wizard through the
 * dialog and then open the SDK provider's signing or target configuration UI.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeviceDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.RegisterSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;
import com.alrarix.tools.bbt.ui.setupwizard.SetupWizardDialog;

import java.util.List;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class DeploymentSetupSummaryPage extends AbstractDeploymentSetupPage 
{
    public static final String NAME = "Summary"; //$NON-NLS-1$
    /**
     * The text of this field and the next three is set or hidden in updatePage, not in
     * createControl.
     */
    private Label targetsLabel;
    private Label targetDescriptionLabel;
    private Link registerLink;
    private Label signingExportLabel;

    protected DeploymentSetupSummaryPage( DeploymentSetupWizardDescriptor model )
    {
        super( NAME, Messages.DeploymentSetupSummaryPage_summary, model );
        setDescription( Messages.DeploymentSetupSummaryPage_message );
    }

    @Override
    public void createControl( Composite parent ) 
    {
        // The base call comes first because every widget below is added to the inherited
        // composite.
        super.createControl(parent);

        Label label = new Label( composite, SWT.WRAP );
        label.setText( Messages.DeploymentSetupSummaryPage_setupComplete );
        GridData gd = new GridData( GridData.FILL_HORIZONTAL );
        // The fixed width hint gives the wrapping labels a width to wrap at; the indented controls
        // below subtract their indent from it.
        gd.widthHint = 575;
        label.setLayoutData(gd);

        registerLink = new Link(composite, SWT.WRAP);
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.widthHint = 575;
        registerLink.setLayoutData(gd);
        // Its text depends on the selected registration type and is filled in by updatePage.
        addLinkListener(registerLink);

        signingExportLabel = new Label(composite, SWT.WRAP);
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.widthHint = 575;
        signingExportLabel.setLayoutData(gd);
        
        targetDescriptionLabel = new Label( composite, SWT.WRAP );
        targetDescriptionLabel.setText( Messages.DeploymentSetupSummaryPage_deviceListDescription );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.widthHint = 575;
        targetDescriptionLabel.setLayoutData(gd);

        targetsLabel = new Label( composite, SWT.WRAP );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.horizontalIndent = 20;
        // With an indent of 20 the hint becomes 555, so the indented label ends at the same right
        // edge as the unindented ones.
        gd.widthHint = 575 - gd.horizontalIndent;
        targetsLabel.setLayoutData(gd);

        label = new Label( composite, SWT.WRAP );
        label.setText( Messages.DeploymentSetupSummaryPage_reRunInstructions );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.widthHint = 575;
        label.setLayoutData(gd);
        
        label = new Label( composite, SWT.WRAP );
        label.setText( Messages.DeploymentSetupSummaryPage_advancedOptions );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.widthHint = 575;
        label.setLayoutData(gd);
        
        Link link = new Link( composite, SWT.WRAP );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.horizontalIndent = 20;
        gd.widthHint = 575 - gd.horizontalIndent;
        link.setLayoutData(gd);
        link.setText( Messages.DeploymentSetupSummaryPage_signingPreferencePageLink );
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                // The wizard is finished before the signing UI opens with this page's shell; the
                // provider is looked up from the model's SDK at click time.
                finish();
                ISDKUIProviderRegistry.INSTANCE.getProvider( model.getSDK() ).openSigningConfigurationUI( getShell() );
            }
        });

        link = new Link( composite, SWT.WRAP );
        gd = new GridData( GridData.FILL_HORIZONTAL );
        gd.horizontalIndent = 20;
        gd.widthHint = 575 - gd.horizontalIndent;
        link.setLayoutData(gd);
        link.setText( Messages.DeploymentSetupSummaryPage_targetConfigurationPreferencePageLink );
        link.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                finish();
                ISDKUIProviderRegistry.INSTANCE.getProvider( model.getSDK() ).openTargetConfigurationUI( getShell(), true );
            }
        });
    }

    /**
     * Does nothing unless the container is a SetupWizardDialog, so under any other container the
     * links only open the configuration UI.
     */
    private void finish() 
    {
        if ( getContainer() instanceof SetupWizardDialog ) {
            ((SetupWizardDialog)getContainer()).finish();
        }
    }

    @Override
    protected void pageChanged( PageChangedEvent event, boolean firstVisit ) 
    {
        // Refreshes on every visit so that changes made on earlier pages show up; the status is
        // set to OK only on the first visit.
        updatePage();
        if ( firstVisit ) {
            setStatus( Status.OK_STATUS );
        }
    }
    
    private void updatePage()
    {
        // Each registration type picks its own message, and the last three have the URL message
        // bound into them; any other type leaves the link text as it was on the previous visit.
        if ( model.getSelectedSigningRegistration() == SigningRegistrationType.USING_SIM_REGISTER_LATER ) {
            registerLink.setText( Messages.DeploymentSetupSummaryPage_simOnlyNoRegister );
        } else if ( model.getSelectedSigningRegistration() == SigningRegistrationType.REGISTERED_EXISTING ) {
            registerLink.setText( NLS.bind( Messages.DeploymentSetupSummaryPage_signingRegistrationExisting, Messages.DeploymentSetupSummaryPage_appWorldUrl ) ); 
        } else if ( model.getSelectedSigningRegistration() == SigningRegistrationType.REGISTERED_IMPORT ) {
            registerLink.setText( NLS.bind( Messages.DeploymentSetupSummaryPage_signingRegistrationImport, Messages.DeploymentSetupSummaryPage_appWorldUrl ) ); 
        } else if ( model.getSelectedSigningRegistration() == SigningRegistrationType.NOT_REGISTERED ) {
            registerLink.setText( NLS.bind( Messages.DeploymentSetupSummaryPage_signingRegistrationComplete, Messages.DeploymentSetupSummaryPage_appWorldUrl ) ); 
        }
        
        // Reads the NOT_REGISTERED details whatever type is selected; the export label is shown
        // only when that entry exists and has a non-empty export path.
        RegisterSigningRegistrationDetails details = (RegisterSigningRegistrationDetails)model.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED);
        if ( details != null && details.getExportPath() != null && details.getExportPath().length() > 0 ) {
            signingExportLabel.setText( NLS.bind( Messages.DeploymentSetupSummaryPage_exportLocation, details.getExportPath() ) );
            setControlVisibility( signingExportLabel, true );
        } else {
            setControlVisibility( signingExportLabel, false );
        }
        
        // Lists one display name per line, so two devices A and B give "A\nB\n" with a trailing
        // newline; with no devices, both the heading and the list are hidden.
        List<DeviceDetails> enabledDevices = model.getEnabledDevices();
        if ( !enabledDevices.isEmpty() ) {
            StringBuilder labelString = new StringBuilder();
            
            for (DeviceDetails device: enabledDevices) {
                labelString.append( device.getType().getDisplayName() );
                labelString.append( '\n' );
            }

            targetsLabel.setText( labelString.toString() );
            setControlVisibility( targetDescriptionLabel, true );
            setControlVisibility( targetsLabel, true );
        } else {
            setControlVisibility( targetDescriptionLabel, false );
            setControlVisibility( targetsLabel, false );
        }
        
        // Lays out the composite again so that the changed texts and visibilities take effect.
        composite.layout();
    }


    /**
     * Always returns false, so the wizard never offers a Next page from the summary.
     */
    @Override
    public boolean canFlipToNextPage() 
    {
        return false;
    }
}
