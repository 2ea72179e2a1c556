/*
 * Lets the user choose how code signing is set up, through radio options whose choice is stored in
 * the shared wizard model, and on Next may restore signing keys from a chosen zip file. Each
 * selection passes through setSigningRegistrationType, which enables the file picker only for
 * import, sets page completeness and decides through performActionOnNext whether leaving the page
 * needs work. pageChanged re-reads the bar signer's key state each time the page is shown and
 * forces a still valid choice. pageChangingNext then confirms replacing registered keys and runs
 * the restore, vetoing the page change on failure. createControl must run first, since the other
 * methods use its widgets.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.ImportSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.Activator;
import com.alrarix.tools.bbt.ui.preferences.DeleteRIMKeyWarningDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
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

/**
 * This class implements the Signing intro page for the Deployment Setup Wizard.
 * 
 */

public class DeploymentSetupSigningIntroPage extends AbstractDeploymentSetupPage {
    /** This page's name */
    public static final String NAME = "SigningIntro";

    // widgets
    private Button registerNowButton;
    /**
     * Kept as fields so pageChanged can enable, disable and reselect these options after the
     * controls exist.
     */
    private Button registeredExistingButton;
    private Button registerLaterButton;

    private Text fileText;
    private Button browseButton;

    /**
     * Taken from the model at construction; its import path records the last successful restore
     * and is compared in updateImport so a restore is not repeated for the same file.
     */
    private ImportSigningRegistrationDetails importDetails;

    // state
    private ArrayList<Button> buttons;
    /**
     * True when Next must confirm and possibly restore; it is false for REGISTERED_EXISTING and
     * cleared after a successful Next.
     */
    private boolean performActionOnNext = true;

    /**
     * The cast relies on the model returning an ImportSigningRegistrationDetails for
     * REGISTERED_IMPORT; anything else throws ClassCastException here.
     */
    protected DeploymentSetupSigningIntroPage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupSigningIntroPage_title, model);
        this.importDetails = (ImportSigningRegistrationDetails) 
                model.getSigningRegistrationDetails(SigningRegistrationType.REGISTERED_IMPORT);
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        composite.setLayout(new GridLayout(2, false));
        // The page stays incomplete until setSigningRegistrationType at the end of this method, or
        // updateImport, decides otherwise.
        setPageComplete(false);

        // Must exist before the createOption calls, because each option adds its radio here.
        buttons = new ArrayList<Button>();

        Label description = new Label(composite, SWT.WRAP);
        description.setText(Messages.DeploymentSetupSigningIntroPage_description);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 575;
        gd.horizontalSpan = 2;
        description.setLayoutData(gd);

        // not registered
        registerNowButton = createOption(SigningRegistrationType.NOT_REGISTERED, Messages.DeploymentSetupSigningIntroPage_notRegistered);

        // import
        createOption(SigningRegistrationType.REGISTERED_IMPORT, Messages.DeploymentSetupSigningIntroPage_import);

        // Created right after the import option so the path field and Browse button sit beneath
        // it, spanning both grid columns.
        Composite browseComposite = new Composite(composite, SWT.NONE);
        browseComposite.setLayout(new GridLayout(2, false));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        browseComposite.setLayoutData(gd);

        // Read-only, so the path changes only through the Browse dialog, whose setText also fires
        // this modify listener.
        fileText = new Text(browseComposite, SWT.BORDER | SWT.READ_ONLY);
        fileText.setEditable(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 20;
        fileText.setLayoutData(gd);
        fileText.setEnabled(false);
        fileText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateImport();
            }
        });

        browseButton = new Button(browseComposite, SWT.PUSH);
        browseButton.setText(Messages.DeploymentSetupSigningIntroPage_browse);
        browseButton.setEnabled(false);
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dlg = new FileDialog(getShell());
                dlg.setFilterExtensions(new String[] { "*.zip" });
                String path = dlg.open();
                // A null path means the dialog was cancelled, so the previous path and validation
                // stay as they were.
                if (path != null) {
                    fileText.setText(path);
                    updateImport();
                }
            }
        });

        // already registered
        registeredExistingButton = createOption(SigningRegistrationType.REGISTERED_EXISTING, Messages.DeploymentSetupSigningIntroPage_alreadyRegistered);

        //Register Later Option
        registerLaterButton = createOption(SigningRegistrationType.USING_SIM_REGISTER_LATER, Messages.DeploymentSetupSigningIntroPage_registerLater);

        createVerticalFillSpacer(composite, 2);

        createStatusBlock(composite, 2, null, null);
        // Applies the saved choice so field enablement and completeness match the radio
        // createOption already checked; a null choice leaves the page complete until pageChanged
        // picks an option.
        setSigningRegistrationType(model.getSelectedSigningRegistration());
    }

    /**
     * Sets the registration type
     * @param type - Signing registration Type.
     */
    private void setSigningRegistrationType(SigningRegistrationType type) {
        // The model is updated first so pageChanged and pageChangingNext read the current choice.
        model.setSelectedSigningRegistration(type);

        boolean enableBrowse = false;

        if (type == SigningRegistrationType.REGISTERED_IMPORT) {
            enableBrowse = true;
            // For import, completeness depends on the chosen file, so validation is delegated
            // instead of marking the page complete.
            updateImport();
        } else {
            setErrorMessage(null);
            setPageComplete(true);
        }
        // Any change of choice clears the result of an earlier restore from the status block.
        statusBlock.setStatus(null);

        browseButton.setEnabled(enableBrowse);
        fileText.setEnabled(enableBrowse);

        // For import this overwrites the value updateImport just set, so selecting import again
        // always leads to a restore on Next.
        performActionOnNext = SigningRegistrationType.REGISTERED_EXISTING != type;
    }

    /**
     * Adds a spacer, a radio in the first column and a wrapping link label in the second, wiring
     * both to select the given type; returns the radio.
     */
    private Button createOption(final SigningRegistrationType type, String text) {
        createVerticalSpacer(composite, 3);

        final Button button = new Button(composite, SWT.RADIO);
        button.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        // Tracked so a click on a label can clear the other radios by hand.
        buttons.add(button);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                setSigningRegistrationType(type);
            }
        });
        if (type.equals(model.getSelectedSigningRegistration())) {
            button.setSelection(true);
        }

        Link label = new Link(composite, SWT.WRAP);
        label.setText(text);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 555;

        label.setLayoutData(gd);
        // Clicking a hyperlink segment of the text opens a fixed code-signing web page instead of
        // selecting the option.
        label.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                launchInBrowser("http://www.garrobex.com/go/codesigning");
            }
        });
        // Makes a click on the label text act like a click on its radio.
        label.addMouseListener(new MouseListener() {
            public void mouseUp(MouseEvent e) {
                // Options disabled by pageChanged must not be selectable through their label
                // either.
                if (!button.isEnabled() || !(e.widget instanceof Control)) {
                    return;
                }
                Rectangle bounds = ((Control) e.widget).getBounds();
                // Coordinates are relative to the label, so a release dragged outside it is
                // ignored; for a label 555 wide, a release at x=600 does nothing.
                if (e.x < 0 || e.y < 0 || e.x > bounds.width || e.y > bounds.height) {
                    return;
                }
                // Setting a radio's selection in code does not clear its siblings, so each radio
                // is set explicitly, only this one ending up selected.
                for (Button b : buttons) {
                    b.setSelection(b == button);
                }
                setSigningRegistrationType(type);
            }

            public void mouseDown(MouseEvent e) {
            }

            public void mouseDoubleClick(MouseEvent e) {
            }
        });

        return button;
    }

    /**
     * Validates the import path, sets the error message and completeness, and decides whether Next
     * must restore.
     */
    private void updateImport() {
        String path = fileText.getText().trim();
        String message = null;

        // An empty path shows a prompt to choose a file as the error; a path that does not exist
        // on disk shows a not-found error.
        if (path.length() == 0) {
            message = Messages.DeploymentSetupSigningIntroPage_registrationFile;
        } else if (!new File(path).exists()) {
            message = Messages.DeploymentSetupSigningIntroPage_registrationFileNotFound;
        }
        setErrorMessage(message);
        setPageComplete(message == null);

        // If the path equals the last successfully restored one, for example the same zip chosen
        // again, Next skips the restore.
        performActionOnNext = !path.equals(this.importDetails.getImportPath());
    }

    @Override
    protected void pageChanged(PageChangedEvent event) {
        // Runs each time the page is shown, because the key state can change between visits.
        BarSignerTool barSigner = model.getSDK().getBarSigner();
        boolean isRimKeyRegistered = barSigner.doesRIMKeyExist() && barSigner.isRIMKeyRegistered();
        registeredExistingButton.setEnabled(isRimKeyRegistered);

        // Registering later is offered only when no registered key exists and the model reports
        // that only the simulator is enabled.
        boolean canRegisterLater = !isRimKeyRegistered && model.isOnlySimEnabled();

        registerLaterButton.setEnabled(canRegisterLater);
        // If the register-later choice has become unavailable, the selection falls back to the
        // existing key when registered, otherwise to registering now.
        if (!canRegisterLater && registerLaterButton.getSelection()) {
            registerLaterButton.setSelection(false);
            if (isRimKeyRegistered) {
                registeredExistingButton.setSelection(true);
                setSigningRegistrationType(SigningRegistrationType.REGISTERED_EXISTING);
            } else {
                registerNowButton.setSelection(true);
                setSigningRegistrationType(SigningRegistrationType.NOT_REGISTERED);
            }
        }

        SigningRegistrationType type = model.getSelectedSigningRegistration();
        // No choice yet, or an existing-key choice, is re-evaluated: existing is kept only while
        // the key is still registered, otherwise the existing radio is cleared and NOT_REGISTERED
        // is selected.
        if (type == null || type == SigningRegistrationType.REGISTERED_EXISTING) {
            if (isRimKeyRegistered) {
                registeredExistingButton.setSelection(true);
                setSigningRegistrationType(SigningRegistrationType.REGISTERED_EXISTING);
            } else {
                registerNowButton.setSelection(true);
                registeredExistingButton.setSelection(false);
                setSigningRegistrationType(SigningRegistrationType.NOT_REGISTERED);
            }
        }
    }

    @Override
    protected void pageChangingNext(PageChangingEvent event) {
        boolean doImport = false;
        if (performActionOnNext) {
            // Going ahead would replace a registered key, so the user must confirm; cancelling
            // vetoes the page change.
            boolean isRimKeyRegistered = model.getSDK().getBarSigner().doesRIMKeyExist() && model.getSDK().getBarSigner().isRIMKeyRegistered();
            if (isRimKeyRegistered) {
                DeleteRIMKeyWarningDialog dlg = new DeleteRIMKeyWarningDialog(getShell(),
                        Messages.DeploymentSetupSigningIntroPage_wouldYoulikeToProceed, 
                        Messages.DeploymentSetupSigningIntroPage_replaceSigningKeysWarning,
                        Messages.DeploymentSetupSigningIntroPage_proceedButton);
                if (dlg.open() == IDialogConstants.OK_ID) {
                    doImport = true;

                } else {
                    event.doit = false;
                }
            } else {
                doImport = true;
            }
        }

        // This is also true for non-import choices, which only clear the flag below.
        if (doImport) {
            if (SigningRegistrationType.REGISTERED_IMPORT.equals(model.getSelectedSigningRegistration())) {
                // Read on the UI thread before the runnable starts, since the forked operation
                // must not touch widgets.
                final String importPath = fileText.getText().trim();

                // A one-element array lets the anonymous runnable hand its result back to this
                // method.
                final IStatus[] status = new IStatus[1];
                try {
                    // Runs forked and not cancelable, blocking this method until the restore
                    // finishes.
                    getContainer().run(true, false, new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                            status[0] = model.getSDK().getBarSigner().restore(Path.fromOSString(importPath), true, new NullProgressMonitor());

                        }

                    });
                } catch (InvocationTargetException e) {
                    // Exceptions are only logged, so status stays null and the check below keeps
                    // the user on the page.
                    Activator.error(e);
                } catch (InterruptedException e) {
                    Activator.error(e);
                }

                if (status[0] == null) {
                    event.doit = false;
                } else if (!status[0].isOK()) {
                    // A failed restore is shown in the status block and the page change is vetoed.
                    statusBlock.setStatus(status[0]);
                    event.doit = false;
                } else {
                    // Recording the path lets updateImport see the file as already restored, so
                    // returning to this page and pressing Next again does not restore it twice.
                    importDetails.setImportPath(importPath);
                    statusBlock.setStatus(status[0], Messages.DeploymentSetupSigningIntroPage_restoreSuccessful);
                    performActionOnNext = false;
                }
            } else {
                // For choices other than import nothing is restored; clearing the flag stops the
                // confirmation from appearing again until the selection changes.
                performActionOnNext = false;
            }
        }
    }

}
