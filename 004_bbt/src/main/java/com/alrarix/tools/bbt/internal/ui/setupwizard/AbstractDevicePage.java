/*
 * A wizard page base that collects a device hostname and an optional password, tests a connection
 * to that device through the SDK's bar deployer, and records the outcome in the shared device
 * details. createControl builds a header from the subclass's image and description, and subclasses
 * call createDeviceArea to add the form. Every edit in the form runs update, which discards any
 * earlier connection result and validates the input. testConnection is the only code here that
 * marks the page complete, and it runs by itself once on the first page change when a hostname is
 * already stored. On Next, the page's own target and its password are handed to the persisted
 * credentials provider.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeviceDetails;
import com.alrarix.tools.bbt.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("restriction")
public abstract class AbstractDevicePage extends AbstractDeploymentSetupPage {

    /**
     * Per-device-type details taken from the wizard model; the inner target and credentials
     * classes read hostname and password from here on every call, so they always report the
     * current form values.
     */
    protected DeviceDetails deviceDetails;
    protected Button testConnectionButton;

    private Label passwordLabel;
    private Text passwordText;
    protected Text hostnameText;
    /**
     * Created once per page with a random id; passed to the deployer and stored in deviceDetails
     * only after a successful test.
     */
    private ITarget target;
    private ITargetCredentials credentials;
    /**
     * Makes the automatic connection test in pageChanged run at most once per page instance.
     */
    private boolean firstVisit = true;

    public AbstractDevicePage(String name, String title, TargetType deviceType, DeploymentSetupWizardDescriptor model) {
        super(name, title, model);

        deviceDetails = model.getDeviceDetails(deviceType);

        target = new WizardTarget();
        credentials = new WizardTargetCredentials();
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);

        Composite headerComposite = new Composite(composite, SWT.NONE);
        headerComposite.setLayout(new GridLayout(2, false));
        headerComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label imageLabel = new Label(headerComposite, SWT.NONE);
        // The label's dispose listener disposes this image, so getDeviceImage should hand back an
        // image this page owns rather than a shared one.
        final Image image = getDeviceImage();
        imageLabel.setImage(image);
        imageLabel.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
        imageLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

        Label descriptionLabel = new Label(headerComposite, SWT.WRAP);
        descriptionLabel.setText(getDeviceDescription());
        GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        // Keeps the header about 575 pixels wide: a 64-pixel image leaves 575 - 64 = 511 pixels
        // for the wrapped description.
        gd.widthHint = 575 - image.getBounds().width;
        descriptionLabel.setLayoutData(gd);
    }

    protected abstract Image getDeviceImage();

    protected abstract String getDeviceDescription();

    /**
     * Only usable after createDeviceArea has created the password widgets; visibility also decides
     * whether update stores and requires a password.
     */
    protected void setPasswordVisible(boolean visible) {
        passwordLabel.setVisible(visible);
        passwordText.setVisible(visible);
    }

    protected void createDeviceArea(Composite parent) {
        ModifyListener modifyListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                update();
            }
        };

        // The page starts incomplete, and only a successful testConnection sets it complete.
        setPageComplete(false);

        Composite form = new Composite(parent, SWT.NONE);
        form.setLayout(new GridLayout(2, false));
        form.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        Label hostnameLabel = new Label(form, SWT.NONE);
        hostnameLabel.setText(Messages.AbstractDevicePage_ipAddressLabel);
        hostnameLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        hostnameText = new Text(form, SWT.BORDER);
        GridData gd = new GridData();
        gd.widthHint = 150;
        hostnameText.setLayoutData(gd);
        // Prefills from stored details; this runs before the modify listeners are added, so it
        // does not trigger update.
        if (deviceDetails.getHostname() != null) {
            hostnameText.setText(deviceDetails.getHostname());
        }

        passwordLabel = new Label(form, SWT.NONE);
        passwordLabel.setText(Messages.AbstractDevicePage_passwordLabel);
        passwordLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

        passwordText = new Text(form, SWT.BORDER);
        passwordText.setEchoChar('*');
        gd = new GridData();
        gd.widthHint = 150;
        passwordText.setLayoutData(gd);
        if (deviceDetails.getPassword() != null) {
            passwordText.setText(deviceDetails.getPassword());
        }

        testConnectionButton = new Button(form, SWT.NONE);
        testConnectionButton.setText(Messages.AbstractDevicePage_testConnection);
        gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gd.horizontalSpan = 2;
        testConnectionButton.setLayoutData(gd);

        // The status block shows the result of testConnection, and update clears it on every edit.
        createStatusBlock(parent, 1, Messages.AbstractDevicePage_testConnectionSuccess,
                Messages.AbstractDevicePage_testConnectionFailed);

        // register listeners
        hostnameText.addModifyListener(modifyListener);
        // Listeners are registered after the prefill because Text.setText fires modify events, and
        // update would otherwise wipe the stored target and device info.
        passwordText.addModifyListener(modifyListener);
        testConnectionButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                testConnection();
            }
        });

        // The initial button state needs both trimmed fields to be non-empty; later changes go
        // through update.
        testConnectionButton.setEnabled(hostnameText.getText().trim().length() > 0
                && passwordText.getText().trim().length() > 0);
    }

    /**
     * Any edit invalidates the last test by clearing target, device info and status. A hidden
     * password is stored as null. For example, a hostname of "  " trims to empty, which shows
     * ipAddressRequired and disables the test button.
     */
    protected void update() {
        String hostname = hostnameText.getText().trim();
        String password = passwordText.isVisible() ? passwordText.getText() : null;
        deviceDetails.setPassword(password);
        deviceDetails.setHostname(hostname);
        deviceDetails.setTarget(null);
        deviceDetails.setDeviceInfo(null);

        String message = null;
        if (hostname.length() == 0) {
            message = Messages.AbstractDevicePage_ipAddressRequired;
        } else if (passwordText.isVisible() && password.trim().length() == 0) {
            message = Messages.AbstractDevicePage_passwordRequired;
        }

        testConnectionButton.setEnabled(message == null);
        statusBlock.setStatus(null);
        setErrorMessage(message);
        // The page always becomes incomplete after an edit, so the user must test again to go on.
        setPageComplete(false);
    }

    /**
     * Runs the deployer's connection test in the wizard container and converts the result into an
     * error message, a status and page completeness. On success it also refreshes the layout so
     * the status fits.
     */
    protected void testConnection() {
        statusBlock.setStatus(null);

        // A one-element array lets the anonymous runnable pass its result back, because captured
        // locals must be final.
        final SDKToolResult[] result = new SDKToolResult[1];

        final BarDeployerTool deployer = model.getSDK().getBarDeployer();
        deployer.setInteractive(false);

        try {
            // fork=true runs the test off the UI thread, and cancelable=false hides the Cancel
            // button; the call returns only when the runnable ends.
            getContainer().run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    monitor.beginTask(
                            NLS.bind(Messages.AbstractDevicePage_testConnectionTaskName, deviceDetails.getHostname()),
                            10);

                    // A null password, as stored when the field is hidden, is sent as an empty
                    // string.
                    result[0] = deployer.testConnection(target,
                            deviceDetails.getPassword() == null ? "" : deviceDetails.getPassword(), //$NON-NLS-1$
                            new SubProgressMonitor(monitor, 10));
                    // If parsing the device info fails, the error is only logged: the target stays
                    // set and this call sets no device info.
                    if (result[0].getStatus().isOK()) {
                        deviceDetails.setTarget(target);
                        try {
                            DeviceInfo deviceProperties = BarDeployerTool.parseDeviceInfoResult(result[0]);
                            deviceDetails.setDeviceInfo(deviceProperties);
                        } catch (CoreException e) {
                            Activator.error(e);
                        }
                    } else {
                        deviceDetails.setTarget(null);
                    }
                }
            });
        } catch (InvocationTargetException e) {
            Activator.error(e);
        } catch (InterruptedException e) {
            Activator.error(e);
        }

        // result[0] is still null when the runnable threw or was interrupted; that case is treated
        // as a failed test.
        if (result[0] == null) {
            deviceDetails.setTarget(null);
            setErrorMessage(Messages.AbstractDevicePage_testConnectionFailed);
            setPageComplete(false);
            return;
        }

        if (result[0].getStatus().isOK()) {
            setErrorMessage(null);
            statusBlock.setStatus(result[0].getStatus(), Messages.AbstractDevicePage_testConnectionSuccess);
            setPageComplete(true);
        } else {
            // The failure text is parsed from the tool output; a null message is passed to the
            // status block unchanged.
            String message = BarDeployerTool.parseErrorResult(result[0]);
            // drop the debug token waiting mode hint from the error message
            if (message != null) {
                // Only an exact occurrence of this sentence is removed; any other text in the
                // message is kept.
                message = message.replace(
                        "Device has to be in debug token waiting mode. Use 'Upload Debug Token' command in Security->Development Mode settings to enable it",
                        "");
            }
            statusBlock.setStatus(result[0].getStatus(), message);
            setPageComplete(false);
        }

        // re-layout to fit the updated status
        composite.layout(true);
    }

    /**
     * Tests once, automatically, when a hostname was already stored, so a returning user sees the
     * connection state straight away.
     */
    @Override
    protected void pageChanged(PageChangedEvent event) {
        if (firstVisit) {
            firstVisit = false;
            if (deviceDetails.getHostname() != null) {
                testConnection();
            }
        }
    }

    @Override
    protected void pageChangingNext(PageChangingEvent event) {
        // Stores the page's target with the credentials that read the live password from
        // deviceDetails.
        PersistedTargetCredentialsProvider.setCredentials(target, credentials, false);
    }

    /**
     * Target handed to the deployer. Its name comes from the device type's prefix and its hostname
     * from the current details, while type and connection status are always UNKNOWN.
     */
    private class WizardTarget implements ITarget {
        private String id;

        WizardTarget() {
            // A random UUID gives each page instance its own target id.
            id = UUID.randomUUID().toString();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return deviceDetails.getType().getTargetNamePrefix();
        }

        public String getHostname() {
            return deviceDetails.getHostname();
        }

        public TargetType getType() {
            return TargetType.UNKNOWN;
        }

        public TargetConnectionStatus getConnectionStatus() {
            return TargetConnectionStatus.UNKNOWN;
        }
    };

    /**
     * Returns the current password from the details, which is null while the password field is
     * hidden.
     */
    private class WizardTargetCredentials implements ITargetCredentials {
        public String getPassword() {
            return deviceDetails.getPassword();
        }
    };
}
