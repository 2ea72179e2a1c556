/*
 * Lets the user choose how code signing will be set up: register now, import an existing
 * registration archive, or register later. Each radio button, or a click on its link text, stores
 * the choice in the shared wizard model through setSigningRegistrationType, which toggles the
 * import widgets and reruns update to set the page description or an error. On the first visit,
 * pageChanged reapplies the model's choice. If "register now" is chosen but the bar signer already
 * reports a registration, it marks the page complete and disables every option. On Next,
 * pageChangingNext restores the chosen archive through the bar signer inside the wizard container
 * and keeps the wizard on this page if that fails.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.ImportSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class DeploymentSetupSigningIntroPage extends AbstractDeploymentSetupPage {
    public static final String NAME        = "SigningIntro";

    
    /**
     * Holds every radio button made by createOption, so a click on a link label can deselect the
     * others by hand.
     */
    private ArrayList<Button>   buttons;
    private Text                importFileText;
    private Button              browseButton;
    /**
     * Taken from the model once at construction and given the archive path only after a successful
     * restore.
     */
    private ImportSigningRegistrationDetails importDetails;
    private Button registerNowOption;
    private Button registerLaterOption;
    private Button importOption;
    

    protected DeploymentSetupSigningIntroPage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupSigningIntroPage_title, model);
        // The model must return an ImportSigningRegistrationDetails for REGISTERED_IMPORT, or this
        // cast throws ClassCastException.
        importDetails = (ImportSigningRegistrationDetails) model.getSigningRegistrationDetails(SigningRegistrationType.REGISTERED_IMPORT);
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        // Each option row uses both columns, radio button first and link text second. Full-width
        // rows use horizontalSpan 2.
        composite.setLayout(new GridLayout(2, false));
        buttons = new ArrayList<Button>();

        Label description = new Label(composite, SWT.WRAP);
        description.setText(Messages.DeploymentSetupSigningIntroPage_description);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 575;
        gd.horizontalSpan = 2;
        description.setLayoutData(gd);

        // The order of the createOption calls sets the on-screen order: register now, import, the
        // browse row, and register later last.
        registerNowOption = createOption(SigningRegistrationType.NOT_REGISTERED, Messages.DeploymentSetupSigningIntroPage_notRegistered);
        importOption = createOption(SigningRegistrationType.REGISTERED_IMPORT, Messages.DeploymentSetupSigningIntroPage_import);

        Composite browseComposite = new Composite(composite, SWT.NONE);
        browseComposite.setLayout(new GridLayout(2, false));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        browseComposite.setLayoutData(gd);

        // A path can only come from the browse dialog, and each change to it reruns validation
        // through the modify listener.
        importFileText = new Text(browseComposite, SWT.BORDER | SWT.READ_ONLY);
        importFileText.setEditable(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 20;
        importFileText.setLayoutData(gd);
        // Starts disabled and is enabled only while the import option is selected, in
        // setSigningRegistrationType.
        importFileText.setEnabled(false);
        importFileText.addModifyListener(new ModifyListener() {

            public void modifyText(ModifyEvent e) {
                update();
            }
        });

        browseButton = new Button(browseComposite, SWT.PUSH);
        browseButton.setText(Messages.DeploymentSetupSigningIntroPage_browse);
        browseButton.setEnabled(false);
        browseButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dlg = new FileDialog(getShell());
                dlg.setText(Messages.DeploymentSetupSigningIntroPage_importFileDlgText);
                dlg.setFilterExtensions(new String[] { "*.zip" });
                
                // open returns null when the dialog is cancelled, so the previous path stays in
                // place.
                String path = dlg.open();
                if (path != null) {
                    importFileText.setText(path);
                    update();
                }
            }
            
        });

        registerLaterOption = createOption(SigningRegistrationType.USING_SIM_REGISTER_LATER, Messages.DeploymentSetupSigningIntroPage_registerLater);
    }

    /**
     * The one place where the choice changes: it stores the choice in the model, enables the
     * browse widgets only for import, then revalidates.
     */
    private void setSigningRegistrationType(SigningRegistrationType type) {
        model.setSelectedSigningRegistration(type);
        
        boolean enableBrowse = (type == SigningRegistrationType.REGISTERED_IMPORT);
        browseButton.setEnabled(enableBrowse);
        importFileText.setEnabled(enableBrowse);
        update();
    }

    /**
     * Recomputes the page message for the model's current choice between setAutoUpdate(false) and
     * setAutoUpdate(true). The selection must be non-null, because switching on a null enum throws
     * NullPointerException.
     */
    private void update() {
        setAutoUpdate(false);
        clearStatus();
        setErrorMessage(null);

        SigningRegistrationType selection = model.getSelectedSigningRegistration();
        switch (selection) {
            case NOT_REGISTERED:
            {
                setDescription(Messages.DeploymentSetupSigningIntroPage_registerMessage);
                break;
            }
            case REGISTERED_IMPORT:
            {
                String path = importFileText.getText().trim();
                // A path of "   " trims to an empty string and gets the missing-file message,
                // before any disk check.
                if (path.length() == 0) {
                    setErrorStatus(importFileText, Messages.DeploymentSetupSigningIntroPage_registrationFile);
                    break;
                }

                // Only existence is checked here. Whether the archive's contents restore is known
                // only when Next runs pageChangingNext.
                if (!new File(path).exists()) {
                    setErrorStatus(importFileText, Messages.DeploymentSetupSigningIntroPage_registrationFileNotFound);
                    break;
                }
                setDescription(Messages.DeploymentSetupSigningIntroPage_importMessage);
                break;
            }
            case USING_SIM_REGISTER_LATER:
            {
                setDescription(Messages.DeploymentSetupSigningIntroPage_skipMessage);
                break;
            }
        }
     
        setAutoUpdate(true);
    }

    /**
     * Adds a spacer, a radio button in column one and a wrapping link in column two, and returns
     * the button so that updateEnablement can disable it later.
     */
    private Button createOption(final SigningRegistrationType type, String text) {
        createVerticalSpacer(composite);

        final Button button = new Button(composite, SWT.RADIO);
        button.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        buttons.add(button);
        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                setSigningRegistrationType(type);
            }
        });
        // Preselects the radio that matches the model's current choice. Widget enablement and the
        // message stay unsynced until pageChanged calls setSigningRegistrationType.
        if (type.equals(model.getSelectedSigningRegistration())) {
            button.setSelection(true);
        }

        Link label = new Link(composite, SWT.WRAP);
        label.setText(text);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 555;
        label.setLayoutData(gd);
        addLinkListener(label);
        // A click on the label text also selects its option. Calling setSelection in code does not
        // clear the other radios, which is why the loop below does it.
        label.addMouseListener(new MouseListener() {

            public void mouseUp(MouseEvent e) {
                // After updateEnablement(false) the buttons are disabled, so clicks on the labels
                // are ignored as well.
                if (button.isEnabled() && e.widget instanceof Control) {
                    Rectangle bounds = ((Control) e.widget).getBounds();
                    // Counts only a release inside the label's own bounds. With a width of 555, a
                    // release at x=600 after dragging out is ignored.
                    if (e.x >= 0 && e.y >= 0 && e.x <= bounds.width && e.y <= bounds.height) {
                        for (Button b : buttons) {
                            b.setSelection(b == button);
                        }
                        setSigningRegistrationType(type);
                    }
                }
            }

            public void mouseDown(MouseEvent e) {
            }

            public void mouseDoubleClick(MouseEvent e) {
            }
        });

        return button;
    }

    /**
     * Set once registration is known to be done, either found already present or imported. It
     * stops Next from importing again and is never reset.
     */
    private boolean complete = false;
    @Override
    protected void pageChanged(PageChangedEvent event, boolean firstVisit) {
        if (firstVisit) {
            // On the first visit, applies the model's choice so widget enablement and the
            // description match the preselected radio.
            setSigningRegistrationType(model.getSelectedSigningRegistration());
        }
        if (SigningRegistrationType.NOT_REGISTERED.equals(model.getSelectedSigningRegistration())) {
            BarSignerTool barSigner = model.getSDK().getBarSigner();
            // Counts as registered if the RIM key exists and is registered, or if a BBID
            // registration exists.
            boolean isRimKeyRegistered = (barSigner.doesRIMKeyExist() && barSigner.isRIMKeyRegistered()) || barSigner.isBBIDRegistered();
            if (isRimKeyRegistered) {
                complete = true;
                // Locks every option so the choice cannot change once registration is found.
                updateEnablement(false);
            }
        }
    }
    
    @Override
    protected void pageChangingNext(PageChangingEvent event) {
        if (model.getSelectedSigningRegistration() == SigningRegistrationType.REGISTERED_IMPORT && !complete) {
            // The path is read here on the UI thread, because the runnable below runs forked
            // (fork=true) and must not touch widgets.
            final String importPath = importFileText.getText().trim();
            // A one-element array lets the anonymous runnable hand back its result, since captured
            // locals must be final.
            final IStatus[] status = new IStatus[1];
            try {
                getContainer().run(true, false, new IRunnableWithProgress() {

                    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        // Passes a NullProgressMonitor instead of the container's monitor, so the
                        // restore shows no progress.
                        status[0] = model.getSDK().getBarSigner().restore(Path.fromOSString(importPath), true, new NullProgressMonitor());
                    }
                });
            } catch (InvocationTargetException e) {
                Activator.error(e);
                // Turns the exception into an ERROR status so the single check below handles it
                // like a failed restore.
                status[0] = createStatus(e.getTargetException().toString(), IStatus.ERROR);
            } catch (InterruptedException e) {
                Activator.error(e);
                status[0] = createStatus(e.toString(), IStatus.ERROR);
            }

            if (!status[0].isOK()) {
                setErrorMessage(status[0].getMessage());
                // Vetoes the page change so the user can pick another file.
                event.doit = false;
            } else {
                importDetails.setImportPath(importPath);
                complete = true;
                setStatus(Messages.DeploymentSetupSigningIntroPage_successImportMessage);
                updateEnablement(false);
            }
            
        } else if (model.getSelectedSigningRegistration() == SigningRegistrationType.USING_SIM_REGISTER_LATER) {
            // A CANCEL-severity status records the skip, and the page change still goes ahead.
            setStatus(createStatus(Messages.DeploymentSetupSigningIntroPage_skippedMessage,
                          IStatus.CANCEL));
        }
    }

    /**
     * Enables or disables all five option and import widgets together.
     */
    private void updateEnablement(boolean enable) {
        registerNowOption.setEnabled(enable);
        registerLaterOption.setEnabled(enable);
        importOption.setEnabled(enable);
        browseButton.setEnabled(enable);
        importFileText.setEnabled(enable);
    }
}
