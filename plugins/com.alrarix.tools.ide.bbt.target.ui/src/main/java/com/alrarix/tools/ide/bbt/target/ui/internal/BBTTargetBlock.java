/*
 * Builds the property editor for a BBT target on top of the qconn block. It can add an
 * auto-discover button to the connection group, and it always adds a password field and a save
 * checkbox. When allowed, it also adds a root group for the RTAS server and RIMNET credentials,
 * and it can add a debug token details button. Every edit fires notifyListeners, after which
 * isValid copies widget values into fields that the getters return and the property page writes
 * into the configuration and credential stores. setDefaults(config) fills the widgets and records
 * initial baselines, updateDescriptor refreshes those baselines, and hasChanged compares the
 * copied values against them. createComposite must run before setDefaults, isValid or hasChanged,
 * since those use the widgets it creates.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal;

import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry;
import com.alrarix.tools.bbt.internal.ui.targets.TargetDetectionDialog;
import com.alrarix.tools.bbt.internal.ui.utils.TargetDetectionUIUtil;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.RIMNETCredentialsProvider;
import com.alrarix.tools.ide.bbt.target.ui.internal.actions.DebugTokenDetailsAction;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;
import com.alrarix.tools.ide.target.qconn.ui.QconnTargetBlock;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A configuration block for BBT targets
 */
public class BBTTargetBlock extends QconnTargetBlock {
    /**
     * Implemented by the owner of the block; the debug token button runs its action only when
     * promptAndApplyChanges returns true.
     */
    public interface IBBTTargetBlockParent {
        /**
         * Reconcile any unapplied changes with this property page
         * 
         * @return true, if applying the changes was successful, or not needed
         */
        public boolean promptAndApplyChanges();
    }

    /**
     * Copied from the widgets by isValid, so these stay null until isValid first gets past the
     * superclass checks. The rtas values are copied only while root is selected, so they keep
     * older values otherwise.
     */
    private String password;
    private boolean savePassword;
    private boolean root;
    private String rtasServer;
    private String rtasUser;
    private String rtasPassword;
    /**
     * Baselines loaded by setDefaults(config) and reloaded by updateDescriptor; hasChanged
     * compares the copied values above against these.
     */
    private String initialPassword;
    private boolean initialRoot;
    private String initialRTASServer;
    private String initialRTASUser;
    private String initialRTASPassword;
    private Text passwordText;
    private Button saveCredentialsButton;
    private Button rootButton;
    private Text rtasServerText;
    private Text rtasUserText;
    private Text rtasPasswordText;
    /**
     * Fixed in the constructor from QNXIdePlugin.isInternalBuild(). When false, the root group
     * widgets are never created and stay null, and each method that touches them checks this flag
     * first.
     */
    boolean rootConfigurationEnabled;
    private Label rtasUserLabel;
    private Label rtasPasswordLabel;
    private Label rtasServerLabel;
    private Button debugTokenDetailsButton;
    private boolean showDebugTokenDetails;
    /**
     * Shadowed by the parent parameters of createComposite and createConnectionGroup, hence the
     * BBTTargetBlock.this.parent qualification in the debug token listener.
     */
    private BBTTargetBlock.IBBTTargetBlockParent parent;

    /**
     * Constructor for this configuration block
     * 
     * @param showDebugTokenDetails <code>true</code> if the button to debug security token details should be shown
     */
    public BBTTargetBlock(BBTTargetBlock.IBBTTargetBlockParent parent, boolean showDebugTokenDetails) {
        this.parent = parent;
        this.showDebugTokenDetails = showDebugTokenDetails;
        this.rootConfigurationEnabled = QNXIdePlugin.isInternalBuild();
    }

    @Override
    protected Group createConnectionGroup(final Composite parent) {
        final Group group = super.createConnectionGroup(parent);
        // The discover button is added only when target detection is enabled; the extra grid
        // column gives it a cell in the group's layout.
        if (ITargetDetectorRegistry.INSTANCE.isDetectionEnabled()) {
            ((GridLayout) group.getLayout()).numColumns++;
            // add auto discover button
            Button discoverButton = new Button(group, SWT.PUSH);
            discoverButton.setText("Auto Discover...");
            ControlDecoration controlDecoration = TargetDetectionUIUtil.addControlDecorationInfo(discoverButton,
                    SWT.BOTTOM | SWT.RIGHT, group);
            // When a decoration was attached at the button's bottom-right corner, the right margin
            // grows by 8 pixels to leave room for it.
            if (controlDecoration != null) {
                ((GridLayout) group.getLayout()).marginRight += 8;
            }
            discoverButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    TargetDetectionDialog dialog = new TargetDetectionDialog(group.getShell());
                    if (dialog.open() == Window.OK) {
                        DetectedTarget selectedTarget = dialog.getSelectedTarget();
                        // Only the detected IP is copied into the host name field; cancelling the
                        // dialog or returning no selection leaves the field unchanged.
                        if (selectedTarget != null) {
                            hostnameText.setText(selectedTarget.getIP());
                        }
                    }
                }
            });
        }
        return group;
    }

    @Override
    public Composite createComposite(Composite parent) {
        final Composite composite = super.createComposite(parent);

        // Spans two columns of the composite, and inside it the label and text share a row while
        // the checkbox takes a full row.
        Group credentialsGroup = new Group(composite, SWT.NONE);
        credentialsGroup.setText("Credentials");
        credentialsGroup.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        credentialsGroup.setLayoutData(gd);
        ModifyListener modifyListener = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                notifyListeners();
            }
        };

        Label passwordLabel = new Label(credentialsGroup, SWT.NONE);
        passwordLabel.setText("Password:");

        passwordText = new Text(credentialsGroup, SWT.BORDER | SWT.SINGLE);
        passwordText.setEchoChar('*');
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        passwordText.addModifyListener(modifyListener);

        saveCredentialsButton = new Button(credentialsGroup, SWT.CHECK);
        saveCredentialsButton.setText("Save password (Could trigger secure storage login)");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        saveCredentialsButton.setLayoutData(gd);
        saveCredentialsButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                notifyListeners();
            }

        });

        // Without root configuration, rootButton and the rtas widgets remain null, which is why
        // later code checks the flag before using them.
        if (rootConfigurationEnabled) {
            createRootGroup(composite);
        }

        if (showDebugTokenDetails) {
            debugTokenDetailsButton = new Button(composite, SWT.PUSH);
            debugTokenDetailsButton.setText("Debug Token Details...");
            gd = new GridData();
            gd.horizontalAlignment = GridData.END;
            debugTokenDetailsButton.setLayoutData(gd);
            debugTokenDetailsButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Unapplied edits are offered for applying first, and if the parent returns
                    // false the action is not run. The descriptor cast relies on
                    // setDefaults(config) having stored a BBTTargetDescriptor.
                    if (BBTTargetBlock.this.parent.promptAndApplyChanges()) {
                        DebugTokenDetailsAction targetAction = new DebugTokenDetailsAction(
                                debugTokenDetailsButton.getShell(), (BBTTargetDescriptor) descriptor);
                        targetAction.run();
                    }
                }
            });
        }
        // Sets the initial enabled state of the root fields from the checkbox, so they start
        // disabled until root is checked.
        updateEnablement();
        return composite;
    }

    /**
     * Creates the GUI for the root configuration group
     */
    private void createRootGroup(Composite composite) {
        Group rootComposite = new Group(composite, SWT.NONE);
        rootComposite.setLayout(new GridLayout(2, false));
        GridData gd;
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        rootComposite.setLayoutData(gd);
        rootComposite.setText("Root Connection");

        rootButton = new Button(rootComposite, SWT.CHECK);
        rootButton.setText("Connect as root user");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        rootButton.setLayoutData(gd);
        // Toggling root first switches the three rtas fields on or off, then notifies listeners of
        // the change.
        rootButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                updateEnablement();
                notifyListeners();
            }

        });

        // A separate listener instance for the root fields, doing the same as the one in
        // createComposite.
        ModifyListener modifyListener = new ModifyListener() {
            public void modifyText(ModifyEvent event) {
                notifyListeners();
            }
        };

        rtasServerLabel = new Label(rootComposite, SWT.NONE);
        rtasServerLabel.setText("RTAS Server: ");

        rtasServerText = new Text(rootComposite, SWT.BORDER);
        rtasServerText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        rtasServerText.addModifyListener(modifyListener);

        rtasUserLabel = new Label(rootComposite, SWT.NONE);
        rtasUserLabel.setText("RIMNET Username: ");

        rtasUserText = new Text(rootComposite, SWT.BORDER);
        rtasUserText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        rtasUserText.addModifyListener(modifyListener);

        rtasPasswordLabel = new Label(rootComposite, SWT.NONE);
        rtasPasswordLabel.setText("RIMNET Password: ");

        rtasPasswordText = new Text(rootComposite, SWT.BORDER);
        rtasPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        rtasPasswordText.setEchoChar('*');
        rtasPasswordText.addModifyListener(modifyListener);
    }

    protected boolean createPortFields() {
        return false;
    }

    @Override
    public boolean isValid() {
        // The button is disabled up front and re-enabled only on the final success path, so it can
        // be used only while every check, including the superclass's, passes.
        if (showDebugTokenDetails) {
            debugTokenDetailsButton.setEnabled(false);
        }
        if (!super.isValid()) {
            return false;
        }

        // Copying happens only after the superclass checks pass, so when they fail the getters
        // keep the values from the last run that got this far.
        password = passwordText.getText();
        savePassword = saveCredentialsButton.getSelection();

        if (rootConfigurationEnabled) {
            root = rootButton.getSelection();
            if (root) {
                // The server, user and password are trimmed and checked in that order, and the
                // first empty one sets errorMessage and returns. For example, a blank server with
                // a filled user leaves rtasUser at its previous value.
                rtasServer = rtasServerText.getText().trim();
                if (rtasServer.isEmpty()) {
                    errorMessage = "You must specify an RTAS server if you are connecting as root.";
                    return false;
                }
                rtasUser = rtasUserText.getText().trim();
                if (rtasUser.isEmpty()) {
                    errorMessage = "You must specify an RIMNET username if you are connecting as root.";
                    return false;
                }
                rtasPassword = rtasPasswordText.getText().trim();
                if (rtasPassword.isEmpty()) {
                    errorMessage = "You must specify an RIMNET password if you are connecting as root.";
                    return false;
                }
            }
        }

        // Clearing the message marks the block as valid for whoever reads errorMessage.
        errorMessage = null;
        if (showDebugTokenDetails) {
            debugTokenDetailsButton.setEnabled(true);
        }
        return true;
    }

    @Override
    public void setDefaults() {
        super.setDefaults();

        if (rootConfigurationEnabled) {
            // Without a configuration, only the RTAS server gets a fixed default; user and
            // password stay empty.
            rtasServerText.setText("10.65.140.21"); //$NON-NLS-1$
        }
    }

    @Override
    public void setDefaults(ITargetConfiguration config) {
        super.setDefaults(config);

        // The stored descriptor is what the debug token action later receives; a configuration of
        // another type fails with ClassCastException at this cast.
        descriptor = ((BBTTargetConfiguration) config).getDescriptor();
        BBTTargetDescriptor bbtDescriptor = (BBTTargetDescriptor) descriptor;

        // Update the password field
        ITargetCredentials credentials = PersistedTargetCredentialsProvider.getTargetCredentials(bbtDescriptor);
        // With no stored credentials, initialPassword keeps its earlier value (null on first load)
        // and the password widgets are not touched.
        if (credentials != null) {
            initialPassword = credentials.getPassword();
            passwordText.setText(initialPassword);
            saveCredentialsButton.setSelection(PersistedTargetCredentialsProvider.isCredentialsPersisted(bbtDescriptor));
        }

        if (rootConfigurationEnabled) {

            // Update the root group checkbox
            initialRoot = bbtDescriptor.isRoot();
            rootButton.setSelection(initialRoot);

            // Update the RTAS server field
            initialRTASServer = bbtDescriptor.getRTASServer();
            if (initialRTASServer != null) {
                rtasServerText.setText(initialRTASServer);

            } else {
                // initialRTASServer stays null on this path while the field shows the default.
                // Once root is selected and isValid copies the field, hasChanged sees the server
                // as different from the baseline.
                rtasServerText.setText("10.65.140.21"); //$NON-NLS-1$
            }

            // Update the RTAS user text field
            initialRTASUser = bbtDescriptor.getRTASUser();
            if (initialRTASUser != null) {
                rtasUserText.setText(initialRTASUser);
            }

            // Update the RTAS password text field
            initialRTASPassword = RIMNETCredentialsProvider.INSTANCE.getTargetCredentials(bbtDescriptor, true);
            if (initialRTASPassword != null) {
                rtasPasswordText.setText(initialRTASPassword);
            }

            // Needed because setSelection on the checkbox does not fire its selection listener, so
            // the rtas fields would otherwise keep their old enabled state.
            updateEnablement();
        }
    }

    /**
     * Only the three text fields follow the checkbox; their labels stay enabled either way.
     */
    private void updateEnablement() {
        if (isRootConfigurationEnabled()) {
            if (rootButton.getSelection()) {
                rtasServerText.setEnabled(true);
                rtasUserText.setEnabled(true);
                rtasPasswordText.setEnabled(true);
            } else {
                rtasServerText.setEnabled(false);
                rtasUserText.setEnabled(false);
                rtasPasswordText.setEnabled(false);
            }
        }

    }

    /**
     * The getters return what isValid last copied, not the live widget text; the property page
     * reads them when writing changes into the configuration.
     */
    public String getPassword() {
        return password;
    }

    public boolean isSavePassword() {
        return savePassword;
    }

    public boolean isRootConfigurationEnabled() {
        return rootConfigurationEnabled;
    }

    public boolean isRoot() {
        return root;
    }

    public String getRTASServer() {
        return rtasServer;
    }

    public String getRTASUser() {
        return rtasUser;
    }

    public String getRTASPassword() {
        return rtasPassword;
    }

    @Override
    public boolean hasChanged() {
        // Since the password is saved in a different location than our
        // Configuration, we need to manually check to see if that has
        // changed as well
        if (super.hasChanged()) {
            return true;
        }

        // Check for password change
        if (password != null) {
            // A null password means isValid has not yet copied anything. A null baseline counts as
            // different from any text, so with nothing stored and an empty field ("" against null)
            // this reports a change.
            if (!password.equals(initialPassword)) {
                return true;
            }
        }

        if (rootConfigurationEnabled) {

            // Check to see if the root setting has changed
            if (rootButton.getSelection() != initialRoot) {
                return true;
            }

            // Check to see if the RTAS server config has changed
            if (rtasServer != null) {
                if (!rtasServer.equals(initialRTASServer)) {
                    return true;
                }
            }

            // Check to see if the RTAS user config has changed
            if (rtasUser != null) {
                if (!rtasUser.equals(initialRTASUser)) {
                    return true;
                }
            }

            // Check to see if the RTAS password has changed
            if (rtasPassword != null) {
                if (!rtasPassword.equals(initialRTASPassword)) {
                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public void updateDescriptor(QconnTargetDescriptor descriptor) {
        super.updateDescriptor(descriptor);

        // Reloads only the baselines from the descriptor and credential stores, leaving the
        // widgets and copied values alone, so hasChanged then compares against what was just
        // stored. The property page's updateComplete calls this, and as in setDefaults,
        // initialPassword is kept when no credentials are stored.
        BBTTargetDescriptor bbtDescriptor = (BBTTargetDescriptor) descriptor;
        // Update the password
        ITargetCredentials credentials = PersistedTargetCredentialsProvider.getTargetCredentials(bbtDescriptor);
        if (credentials != null) {
            initialPassword = credentials.getPassword();
        }

        if (rootConfigurationEnabled) {

            // Update the root configuration
            initialRoot = bbtDescriptor.isRoot();

            // Update the RTAS server
            initialRTASServer = bbtDescriptor.getRTASServer();

            // Update the RTAS user
            initialRTASUser = bbtDescriptor.getRTASUser();

            // Update the RTAS password
            initialRTASPassword = RIMNETCredentialsProvider.INSTANCE.getTargetCredentials(bbtDescriptor, true);

        }
    }

}
