/*
 * Wizard page that either creates a new developer certificate (.p12) or points the tool at an
 * existing one, chosen by two radio buttons. createControl builds both forms and seeds them from
 * the model's CREATE and IMPORT details, and every edit runs updateCreate or updateImport, which
 * validate the inputs into fields and set the error message and page completion. Those methods
 * also set createOrImport only when the inputs are valid and differ from what was last stored.
 * When Next is pressed, pageChangingNext reads that flag and runs doCreate or doImport in the
 * wizard container. pageChanged re-syncs the form with the signing registration chosen on another
 * page, such as reusing its password.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.signing.CertificateStatus;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.CreateDeveloperCertificateDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeveloperCertificateType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.ExistingSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.ImportDeveloperCertificateDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.RegisterSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.Activator;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The model's selected DeveloperCertificateType decides which form is active and which validator
 * and action run, so the radio handler updates the model before anything else reads it.
 */
public class DeploymentSetupDeveloperCertificatePage extends AbstractDeploymentSetupPage {

    public static final String NAME = "DeveloperCertificate";

    private static final String DEFAULT_FILENAME = "devCert";

    /**
     * True while the advanced composite is expanded; when false, updateCreate ignores the password
     * fields and uses the signing registration's password and a generated path.
     */
    private boolean advanced = false;

    /**
     * While false, author edits and page changes overwrite pathText with getDefaultPath(); the
     * browse handler sets it to true so a chosen file is kept.
     */
    private boolean customPath = false;

    private boolean saveCredentials;

    /**
     * Pending-work flag read by pageChangingNext: set by the update methods when inputs are valid
     * and changed, and cleared after a create or import finishes.
     */
    private boolean createOrImport = true;

    private CreateDeveloperCertificateDetails createDetails;

    private ImportDeveloperCertificateDetails importDetails;

    /**
     * Snapshot of the validated inputs taken by updateCreate and updateImport and later passed by
     * doCreate and doImport, so the actions use the values that passed validation, not the live
     * widget text.
     */
    private String author;
    private String password;
    private String confirmPassword;
    private String createPath;
    private String existingPath;

    private Button newCertificateButton;
    private Button existingCertificateButton;
    private Text authorText;
    private Text passwordText;
    private Text confirmPasswordText;
    private Text pathText;
    private Text existingPathText;
    private Label passwordInfo;
    private Composite advComposite;
    private Button advButton;
    private Button pathBrowse;
    private Button saveCredentialsButton;
    private Button importBrowse;

    /**
     * Fetches the CREATE and IMPORT details once and casts them to their concrete types; the
     * widgets are seeded from these objects and doCreate and doImport write back into them.
     */
    protected DeploymentSetupDeveloperCertificatePage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupDeveloperCertificatePage_title, model);
        createDetails = (CreateDeveloperCertificateDetails)model.getDeveloperCertificateDetails(DeveloperCertificateType.CREATE);
        importDetails = (ImportDeveloperCertificateDetails)model.getDeveloperCertificateDetails(DeveloperCertificateType.IMPORT);
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);

        // The page stays incomplete until one of the update methods finds valid input.
        setPageComplete(false);
        // Shared by the password, confirm and existing path fields; it validates whichever mode
        // the model currently selects, so one listener serves both forms.
        ModifyListener modifyListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (model.getSelectedDeveloperCertificate() == DeveloperCertificateType.CREATE) {
                    updateCreate();
                } else {
                    updateImport();
                }
            }
        };

        GridData gd;

        composite.setLayout(new GridLayout(3, false));

        Label description = new Label(composite, SWT.WRAP);
        description.setText(Messages.DeploymentSetupDeveloperCertificatePage_description);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        // A width hint gives the wrapping label a bounded width so the description breaks into
        // lines instead of widening the dialog.
        gd.widthHint = 575;
        gd.horizontalSpan = 3;
        description.setLayoutData(gd);

        createVerticalSpacer(composite, 3);

        newCertificateButton = new Button(composite, SWT.RADIO);
        newCertificateButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_newCertificate);
        gd = new GridData();
        gd.horizontalSpan = 3;
        newCertificateButton.setLayoutData(gd);

        Label authorLabel = new Label(composite, SWT.NONE);
        authorLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_author);
        authorLabel.setToolTipText(Messages.DeploymentSetupDeveloperCertificatePage_authorTooltip);
        gd = new GridData();
        gd.horizontalIndent = 20;
        authorLabel.setLayoutData(gd);
        authorText = new Text(composite, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        authorText.setLayoutData(gd);
        // Text is seeded before the listener is attached, because setText fires ModifyEvent and
        // would otherwise run validation and path generation during construction.
        if (createDetails.getAuthor() != null) {
            authorText.setText(createDetails.getAuthor());
        }
        authorText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Regenerating the default path keeps the file name in step with the author, e.g.
                // author "My Team" gives MyTeam.p12 in the local app directory.
                if (!customPath) {
                    pathText.setText(getDefaultPath());
                }

                updateCreate();
            }
        });

        passwordInfo = new Label(composite, SWT.NONE);
        FontData[] fontData = passwordInfo.getFont().getFontData();
        // Each font entry shrinks by two points, e.g. a 10-point label becomes 8 points, to make
        // the password hint smaller than normal text.
        for (FontData fData : fontData) {
            fData.setHeight(fData.getHeight() - 2);
        }
        final Font infoFont = new Font(getShell().getDisplay(), fontData);
        passwordInfo.setFont(infoFont);
        // The derived Font owns an OS resource that SWT does not free on its own, so it is
        // disposed together with the label that uses it.
        passwordInfo.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                infoFont.dispose();
            }
        });
        passwordInfo.setText(Messages.DeploymentSetupDeveloperCertificatePage_passwordInfo);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gd.horizontalSpan = 3;
        passwordInfo.setLayoutData(gd);

        advButton = new Button(composite, SWT.NONE);
        advButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_showAdvanced);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
        gd.horizontalSpan = 3;
        advButton.setLayoutData(gd);

        advComposite = new Composite(composite, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        advComposite.setLayout(layout);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 20;
        gd.horizontalSpan = 3;
        // A height hint of 0 collapses the advanced section at start; showAdvanced switches it
        // between 0 and the natural size.
        gd.heightHint = 0;
        advComposite.setLayoutData(gd);

        advButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Toggles the section and revalidates, because updateCreate reads different
                // sources for password and path depending on the advanced flag.
                showAdvanced(!advanced);

                updateCreate();
            }
        });

        Label pathLabel = new Label(advComposite, SWT.NONE);
        pathLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_path);
        // The path is read-only and can change only through the browse dialog or generated
        // defaults.
        pathText = new Text(advComposite, SWT.READ_ONLY | SWT.BORDER);
        pathText.setEditable(false);
        pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (createDetails.getPath() != null) {
            pathText.setText(createDetails.getPath());
        }
        pathText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // An empty path sets customPath and a non-empty one clears it; because setText
                // fires this listener, the browse handler sets customPath to true again right
                // after its setText.
                customPath = (pathText.getText().trim().length() == 0);

                updateCreate();
            }
        });
        pathText.addFocusListener(new FocusListener() {
            // On focus loss without a custom path, the field is reset to the path last stored in
            // the create details, if there is one.
            public void focusLost(FocusEvent e) {
                if (!customPath) {
                    if (createDetails.getPath() != null) {
                        pathText.setText(createDetails.getPath());
                    }
                }
            }
            public void focusGained(FocusEvent e) {
            }
        });
        pathBrowse = new Button(advComposite, SWT.PUSH);
        pathBrowse.setText(Messages.DeploymentSetupDeveloperCertificatePage_browse);
        pathBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // SWT.SAVE with overwrite confirmation lets the user name a file that doesn't
                // exist yet, starting in the SDK's local app directory and filtered to .p12.
                FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
                dlg.setOverwrite(true);
                dlg.setFilterExtensions(new String[]{"*.p12"});
                dlg.setFilterPath(model.getSDK().getBarSigner().getHostConfig().getLocalAppDir().toOSString());

                String path = dlg.open();
                if (path != null) {
                    pathText.setText(path);
                    // Must follow setText: the modify listener has just cleared customPath for
                    // this non-empty path, and this marks the chosen file as the user's own.
                    customPath = true;

                    updateCreate();
                }
            }
        });

        Label passwordLabel = new Label(advComposite, SWT.NONE);
        passwordLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_password);
        passwordText = new Text(advComposite, SWT.BORDER);
        passwordText.setEchoChar('*');
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        passwordText.setLayoutData(gd);
        if (createDetails.getPassword() != null) {
            passwordText.setText(createDetails.getPassword());
        }
        // Both password fields share modifyListener so a change in either re-checks length and
        // matching.
        passwordText.addModifyListener(modifyListener);

        Label confirmPasswordLabel = new Label(advComposite, SWT.NONE);
        confirmPasswordLabel.setText(Messages.DeploymentSetupDeveloperCertificatePage_confirmPassword);
        confirmPasswordText = new Text(advComposite, SWT.BORDER);
        confirmPasswordText.setEchoChar('*');
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        confirmPasswordText.setLayoutData(gd);
        if (createDetails.getConfirmPassword() != null) {
            confirmPasswordText.setText(createDetails.getConfirmPassword());
        }
        confirmPasswordText.addModifyListener(modifyListener);

        saveCredentialsButton = new Button(advComposite, SWT.CHECK);
        saveCredentialsButton.setText(Messages.DeploymentSetupSigningRegistrationPage_savePassword);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        saveCredentialsButton.setLayoutData(gd);
        // The checkbox changes the compared saveCredentials value, so toggling it can mark the
        // inputs as changed and set createOrImport.
        saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                updateCreate();
            }
        });

        createVerticalSpacer(composite, 3);

        existingCertificateButton = new Button(composite, SWT.RADIO);
        existingCertificateButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_existingCertificate);
        gd = new GridData();
        gd.horizontalSpan = 3;
        existingCertificateButton.setLayoutData(gd);

        existingPathText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
        existingPathText.setEditable(false);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 20;
        gd.horizontalSpan = 2;
        existingPathText.setLayoutData(gd);
        if (importDetails.getPath() != null) {
            existingPathText.setText(importDetails.getPath());
        }

        importBrowse = new Button(composite, SWT.PUSH);
        importBrowse.setText(Messages.DeploymentSetupDeveloperCertificatePage_browse);
        importBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // An open-mode dialog, unlike the save dialog above, because an import needs a
                // file that already exists.
                FileDialog dlg = new FileDialog(getShell());
                dlg.setFilterExtensions(new String[]{"*.p12"});
                dlg.setFilterPath(model.getSDK().getBarSigner().getHostConfig().getLocalAppDir().toOSString());

                String path = dlg.open();
                if (path != null) {
                    existingPathText.setText(path);

                    updateImport();
                }
            }
        });

        SelectionAdapter toggleHandler = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A radio group sends a selection event to the button losing selection as well;
                // only the newly selected button's event is handled.
                if (!((Button)e.getSource()).getSelection()) {
                    return;
                }

                // The model is updated before updateEnabelment and validation, since both read the
                // selected type from the model.
                boolean create = false;
                if (newCertificateButton.getSelection()) {
                    create = true;
                    model.setSelectedDeveloperCertificate(DeveloperCertificateType.CREATE);
                } else if (e.getSource() == existingCertificateButton) {
                    model.setSelectedDeveloperCertificate(DeveloperCertificateType.IMPORT);
                }

                // Validation follows enablement so the error message belongs to the mode the user
                // just chose.
                updateEnabelment();

                if (create) {
                    updateCreate();
                } else {
                    updateImport();
                }
            }
        };

        createVerticalFillSpacer(composite, 3);

        // The status block shows the outcome of doCreate or doImport; updateCreate and
        // updateImport clear it on each edit.
        createStatusBlock(composite, 3, null, Messages.DeploymentSetupDeveloperCertificatePage_createCertificateFailed);

        // Restores the radio selection from the model; for IMPORT the stored path is also copied
        // into existingPath.
        switch (model.getSelectedDeveloperCertificate()) {
        case CREATE:
            newCertificateButton.setSelection(true);
            break;
        case IMPORT:
            existingCertificateButton.setSelection(true);
            existingPath = importDetails.getPath();
            break;
        default:
            // do nothing
        }

        // The toggle listeners and the existing path listener are attached only after initial
        // values are set, so building the page does not trigger validation.
        newCertificateButton.addSelectionListener(toggleHandler);
        existingCertificateButton.addSelectionListener(toggleHandler);

        existingPathText.addModifyListener(modifyListener);

        // Sets the initial enabled state to match the model's selection.
        updateEnabelment();
    }

    /**
     * Enables only the widgets of the selected mode: author, password, path, advanced and save
     * controls for CREATE, the existing path and its browse button otherwise.
     */
    private void updateEnabelment() {
        boolean create = model.getSelectedDeveloperCertificate() == DeveloperCertificateType.CREATE;

        authorText.setEnabled(create);
        passwordText.setEnabled(create);
        confirmPasswordText.setEnabled(create);
        pathText.setEnabled(create);
        pathBrowse.setEnabled(create);
        advButton.setEnabled(create);
        saveCredentialsButton.setEnabled(create);

        existingPathText.setEnabled(!create);
        importBrowse.setEnabled(!create);
    }

    /**
     * Stores the flag, then shows or collapses the section by its height hint: -1 (SWT.DEFAULT)
     * lets it take its natural height and 0 hides it; composite.layout() applies the change.
     */
    private void showAdvanced(boolean advanced) {
        GridData advGd = (GridData)advComposite.getLayoutData();
        this.advanced = advanced;
        if (advanced) {
            advGd.heightHint = -1;
            advButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_hideAdvanced);
        } else {
            advGd.heightHint = 0;
            advButton.setText(Messages.DeploymentSetupDeveloperCertificatePage_showAdvanced);
        }
        composite.layout();
    }

    /**
     * Builds a path in the local app directory from the author with spaces removed, falling back
     * to DEFAULT_FILENAME when that is empty. Existing files are skipped by adding a counter: if
     * MyTeam.p12 exists it tries MyTeam1.p12, then MyTeam2.p12, until a free name is found.
     */
    private String getDefaultPath() {
        String fileName = authorText.getText().trim().replaceAll(" ", "");

        if (fileName.length() == 0) {
            fileName = DEFAULT_FILENAME;
        }

        String baseName = fileName;
        fileName += ".p12";

        IPath baseDir = model.getSDK().getBarSigner().getHostConfig().getLocalAppDir();

        IPath path = baseDir.append(fileName);
        int i = 1;
        // The check runs on the local file system at call time, so the result can change as files
        // are created.
        while (new File(path.toOSString()).exists()) {
            path = baseDir.append(baseName + i + ".p12");
            i++;
        }

        return path.toOSString();
    }

    /**
     * Reads all create inputs, then in collapsed mode replaces password, confirmation and save
     * flag with those entered for a new signing registration and the path with getDefaultPath().
     */
    private void updateCreate() {
        author = authorText.getText().trim();
        password = passwordText.getText().trim();
        confirmPassword = confirmPasswordText.getText().trim();
        createPath = pathText.getText().trim();
        saveCredentials = saveCredentialsButton.getSelection();
        if (!advanced) {
            RegisterSigningRegistrationDetails signingDetails =
                (RegisterSigningRegistrationDetails)model.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED);
            password = signingDetails.getPassword();
            confirmPassword = signingDetails.getConfirmPassword();
            createPath = getDefaultPath();
            saveCredentials = signingDetails.isSaveCredentials();
        }
        // Checks run in order and only the first failure is shown: author, password present,
        // password at least six characters (e.g. "abc" fails here), confirmation present,
        // confirmation equal, path present.
        String message = null;
        if (author == null || author.length() == 0) {
            message = Messages.DeploymentSetupDeveloperCertificatePage_authorRequired;
        } else if (password == null || password.length() == 0) {
            message = Messages.DeploymentSetupDeveloperCertificatePage_passwordRequired;
        } else if (password.length() < 6) {
            message = Messages.DeploymentSetupSigningRegistrationPage_Password6Chars;
        } else if (confirmPassword == null || confirmPassword.length() == 0) {
            message = Messages.DeploymentSetupDeveloperCertificatePage_confirmationPasswordRequired;
        } else if (!confirmPassword.equals(password)) {
            message = Messages.DeploymentSetupSigningRegistrationPage_PasswordsDoNotMatch;
        } else if (createPath == null || createPath.length() == 0) {
            message = Messages.DeploymentSetupDeveloperCertificatePage_locationRequired;
        }

        // same is true only when the inputs are valid and the author, both passwords and the save
        // flag equal what the create details hold; the path is not part of this check.
        boolean same = (message == null) &&
        author.equals(createDetails.getAuthor()) &&
        password.equals(createDetails.getPassword()) &&
        confirmPassword.equals(createDetails.getConfirmPassword()) &&
        (saveCredentials == createDetails.isSaveCredentials());

        setErrorMessage(message);
        setPageComplete(message == null);

        // Any earlier create or import result is cleared once the inputs are edited.
        statusBlock.setStatus(null);
        // Work is pending only for valid input that differs from what was stored, so pressing Next
        // again with unchanged values does not recreate the certificate.
        createOrImport = (message == null && !same);
    }

    /**
     * An empty path is an error; otherwise the SDK's signer checks the file and its status
     * message, if not OK, becomes the error. Only a valid path differing from the stored import
     * path sets createOrImport.
     */
    private void updateImport() {
        existingPath = existingPathText.getText().trim();

        boolean same = false;

        String message = null;
        if (existingPath.length() == 0) {
            message = Messages.DeploymentSetupDeveloperCertificatePage_certRequired;
        } else {
            CertificateStatus devKeyStatus = model.getSDK().getBarSigner().getDeveloperCertificateStatus(existingPath);
            if (!devKeyStatus.isOK()) {
                message = devKeyStatus.getMessage();
            } else {
                same = existingPath.equals(importDetails.getPath());
            }
        }

        setErrorMessage(message);
        setPageComplete(message == null);
        statusBlock.setStatus(null);
        createOrImport = (message == null && !same);
    }

    /**
     * Stores the path in the import details and, in the container's forked, non-cancelable runner,
     * records it in the core plugin's preferences under DEVELOPER_CERTIFICATE_PATH and flushes
     * them to disk.
     */
    private void doImport() {
        importDetails.setPath(existingPath);

        try {
            getContainer().run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(Messages.DeploymentSetupDeveloperCertificatePage_importingDeveloperCertificate, 1);

                    IEclipsePreferences preferenceStore = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore();
                    preferenceStore.put("DEVELOPER_CERTIFICATE_PATH", existingPath);
                    try {
                        // Without flush the preference may stay in memory only; a failure to
                        // persist is written to the plugin log and the task still finishes.
                        preferenceStore.flush();
                    } catch(BackingStoreException e) {
                        Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e));
                    }

                    monitor.done();
                }
            });
        } catch (InvocationTargetException e) {
            Activator.error(e);
        } catch (InterruptedException e) {
            Activator.error(e);
        }
        
        // The success status is set after the runner returns, and the cleared flag stops a second
        // Next from importing again.
        statusBlock.setStatus(Status.OK_STATUS, Messages.DeploymentSetupDeveloperCertificatePage_importCertificateSuccess);

        createOrImport = false;
    }

    /**
     * Copies the validated inputs into the create details, then asks the SDK's signer to write the
     * certificate in the container's forked, non-cancelable runner.
     */
    private void doCreate() {
        createDetails.setAuthor(author);
        createDetails.setPassword(password);
        createDetails.setConfirmPassword(confirmPassword);
        createDetails.setPath(createPath);

        // A one-element array lets the anonymous runnable hand its result back. If run throws, the
        // value is replaced by an error status and the exception is logged.
        final IStatus[] status = new IStatus[] { Status.OK_STATUS };
        try {
            getContainer().run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(Messages.DeploymentSetupDeveloperCertificatePage_creatingDeveloperCertificate, 10);
                    
                    // The signer gets a SubProgressMonitor covering all 10 ticks of the task, and
                    // the status it returns decides the message shown.
                    status[0] = model.getSDK().getBarSigner().createDeveloperCertificate(createPath, 
                                                                                         author, 
                                                                                         password, 
                                                                                         saveCredentials,
                                                                                         new SubProgressMonitor(monitor, 10));
                    
                    monitor.done();
                }
            });
        } catch (InvocationTargetException e) {
            status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e);
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e));
        } catch (InterruptedException e) {
            status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e);
            Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", e.getLocalizedMessage(), e));
        }

        // Only a successful creation clears createOrImport; on failure the flag stays set, so the
        // next Next tries again.
        if (status[0].isOK()) {
            statusBlock.setStatus(status[0], Messages.DeploymentSetupDeveloperCertificatePage_createCertificateSuccess);

            createOrImport = false;
        } else {
            statusBlock.setStatus(status[0]);
        }
    }

    @Override
    protected void pageChanged(PageChangedEvent event) {
        String password = this.passwordText.getText().trim();
        String confirmPassword = this.confirmPasswordText.getText().trim();
        String existingPassword = null;
        if (model.getSelectedSigningRegistration() == SigningRegistrationType.REGISTERED_EXISTING) {
            ExistingSigningRegistrationDetails signingDetails =
                (ExistingSigningRegistrationDetails)model.getSigningRegistrationDetails(SigningRegistrationType.REGISTERED_EXISTING);
            existingPassword = signingDetails.getPassword();
        } else if (model.getSelectedSigningRegistration() == SigningRegistrationType.NOT_REGISTERED) {
            RegisterSigningRegistrationDetails signingDetails =
                (RegisterSigningRegistrationDetails)model.getSigningRegistrationDetails(SigningRegistrationType.NOT_REGISTERED);
            existingPassword = signingDetails.getPassword();
        }
        // Without a registration password the advanced section is forced open and the toggle
        // button and hint label are collapsed, so the user must type a password.
        if (existingPassword == null || existingPassword.length() == 0) {
            showAdvanced(true);
            ((GridData)advButton.getLayoutData()).heightHint = 0;
            ((GridData)passwordInfo.getLayoutData()).heightHint = 0;
        } else {
            ((GridData)advButton.getLayoutData()).heightHint = -1;
            ((GridData)passwordInfo.getLayoutData()).heightHint = -1;
            // The registration password is copied in only when both fields are empty, so a
            // password the user typed is never overwritten.
            if (password.length() == 0 && confirmPassword.length() == 0) {
                this.passwordText.setText(existingPassword);
                this.confirmPasswordText.setText(existingPassword);
            }
        }
        // Layout runs after the height hints change so the collapsed or revealed widgets take
        // effect.
        composite.layout();
        // The default path is regenerated because files may have been created since the page was
        // last shown.
        if (!customPath) {
            pathText.setText(getDefaultPath());
        }
        updateEnabelment();
        // Revalidates the active mode so the error message, page completion and createOrImport
        // reflect the current model.
        switch(model.getSelectedDeveloperCertificate()) {
        case CREATE:
            updateCreate();
            break;
        case IMPORT:
            updateImport();
            break;
        }
    }

    @Override
    protected void pageChangingNext(PageChangingEvent event) {
        if (createOrImport) {
            switch(model.getSelectedDeveloperCertificate()) {
            case CREATE:
                doCreate();
                break;
            case IMPORT:
                doImport();
                break;
            }
        }
    }
}
