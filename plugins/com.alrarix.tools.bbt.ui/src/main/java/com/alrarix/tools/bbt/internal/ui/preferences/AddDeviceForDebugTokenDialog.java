/*
 * Collects a list of device PINs, which the user types as comma-separated text pre-filled from the
 * PINs given to the constructor. Every edit re-parses the text into the shared pins list and
 * enables OK only when at least one PIN parses without error. An optional button opens the nested
 * AutoDiscoverFromTargetsDialog, where the user picks targets and discovery runs one target at a
 * time under a progress dialog. The PINs it finds are appended to pins and written back into the
 * text. Callers read the result through getDevicePINs after the dialog closes.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetUtil;
import com.alrarix.tools.bbt.internal.ui.targets.TargetSelectionBlock;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for editing/adding the list of Device PINs linked to a debug token.
 *
 */
public class AddDeviceForDebugTokenDialog extends TitleAreaDialog {
    /**
     * Declared on the outer dialog but assigned by the nested dialog's createDialogArea, so each
     * auto-discover dialog replaces it.
     */
    private TargetSelectionBlock devicesBlock;
    private Text devicePINsText;
    private IBlackBerryTabletSDKDescriptor sdk;
    private boolean autoDiscoverSupport = true;
    /**
     * validateFields replaces this list with a new one, so a list obtained earlier from
     * getDevicePINs may no longer be the current one; getDevicePINs returns the live field, not a
     * copy.
     */
    private List<DevicePIN> pins;
    
    public AddDeviceForDebugTokenDialog(Shell shell, IBlackBerryTabletSDKDescriptor sdk, Collection<DevicePIN> pins) {
        super(shell);
        
        this.sdk = sdk;
        // Copies the incoming collection so that later edits never change the caller's collection.
        this.pins = new ArrayList<DevicePIN>();
        if (pins != null) {
            this.pins.addAll(pins);
        }
    }
    
    public void setAutoDiscoverSupport(boolean value) {
        this.autoDiscoverSupport = value;
    }
    
    public List<DevicePIN> getDevicePINs() {
         return pins;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        
        Button button = getButton(IDialogConstants.OK_ID);
        // With no starting PINs, OK stays disabled until validateFields parses at least one.
        if (pins.isEmpty()) {
            button.setEnabled(false);
        }
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle(pins.isEmpty() ? Messages.AddDeviceForDebugTokenDialog_addDevices : Messages.AddDeviceForDebugTokenDialog_editDevices);
        setMessage(Messages.AddDeviceForDebugTokenDialog_specifyDevices);
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        ModifyListener modifyListener = new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                validateFields();
            }
        };
        
        Group manualGroup = new Group(composite, SWT.NONE);
        manualGroup.setLayout(new GridLayout(3, false));
        manualGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        manualGroup.setText(Messages.AddDeviceForDebugTokenDialog_manuallySpecify);
        
        Label devicePINsLabel = new Label(manualGroup, SWT.NONE);
        devicePINsLabel.setText(Messages.AddDeviceForDebugTokenDialog_devicePins);
        
        devicePINsText = new Text(manualGroup, SWT.BORDER | SWT.SINGLE);
        // The text is filled before the modify listener is added; otherwise validateFields would
        // run while the OK button does not yet exist, since the dialog area is built before the
        // button bar.
        devicePINsText.setText(getFormatedManualDevicePINs());
        devicePINsText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        devicePINsText.addModifyListener(modifyListener);
        devicePINsText.setToolTipText(Messages.AddDeviceForDebugTokenDialog_devicePinsFormatInstructions);
        
        if (autoDiscoverSupport) {
            Button autoDiscoverButton = new Button(manualGroup, SWT.PUSH);
            autoDiscoverButton.setText(Messages.AddDeviceForDebugTokenDialog_autoDiscoverButton);
            autoDiscoverButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    AutoDiscoverFromTargetsDialog dlg = new AutoDiscoverFromTargetsDialog(devicePINsText.getShell());
                    if (dlg.open() == Dialog.OK) {
                        // If the text currently fails to parse, pins still holds the last
                        // successful parse, so the discovered PINs join that list and the bad text
                        // is overwritten. Duplicates are not filtered. setText also fires the
                        // modify listener, which re-validates.
                        pins.addAll(dlg.getDiscoveredPINs());
                        devicePINsText.setText(getFormatedManualDevicePINs());
                        validateFields();
                    }
                }
            });
        }
        
        return composite;
    }
    
    /**
     * Joins the PINs' string forms with ", ", for example two PINs become "A, B" and an empty list
     * becomes "". parseDevicePINsText splits on the comma and trims each part, which reads this
     * format back.
     */
    private String getFormatedManualDevicePINs() {
        StringBuffer buf = new StringBuffer();
        for (Iterator<DevicePIN> it=pins.iterator();it.hasNext();) {
            buf.append(it.next()); 
            if (it.hasNext()) {
                buf.append(", "); //$NON-NLS-1$
            }
        }

        return buf.toString();
    }
    
    private void validateFields() {
        String errorMessage = null;
        Button okButton = getButton(IDialogConstants.OK_ID);
        
        // Blank text is not parsed; it leaves pins empty.
        if (devicePINsText.getText().trim().length() != 0) {
            try {
                // A single bad entry rejects the whole text and leaves pins at its previous value.
                pins = parseDevicePINsText();
            } catch (DevicePIN.DevicePINFormatException e) {
                errorMessage = Messages.AddDeviceForDebugTokenDialog_errorParsing;
            }
        } else {
            pins = new ArrayList<DevicePIN>();
        }
        
        // The empty-list message is shown only when parsing succeeded, so a parse error takes
        // precedence.
        if (errorMessage == null && pins.isEmpty()) {
            errorMessage = Messages.AddDeviceForDebugTokenDialog_atLeastOneDevice;
        }
        
        okButton.setEnabled(errorMessage == null);
        setErrorMessage(errorMessage);
    }
    
    private List<DevicePIN> parseDevicePINsText() throws DevicePIN.DevicePINFormatException {
        List<DevicePIN> results = new ArrayList<DevicePIN>();
        // String.split drops trailing empty strings, so "A," yields only "A", while "A,,B" passes
        // an empty middle entry to fromHexString.
        String[] pins = devicePINsText.getText().trim().split(","); //$NON-NLS-1$
        for (String pin : pins) {
            results.add(DevicePIN.fromHexString(pin.trim()));
        }
        return results;
    }
    
    /**
     * Non-static so that it can read the outer sdk and assign the outer devicesBlock.
     */
    public class AutoDiscoverFromTargetsDialog extends TitleAreaDialog {
        /**
         * Filled by the extra OK-button listener; the outer dialog reads it only after open
         * returns OK.
         */
        private List<DevicePIN> discoveredPINs = new ArrayList<DevicePIN>();

        public AutoDiscoverFromTargetsDialog(Shell parentShell) {
            super(parentShell);
        }
        
        public List<DevicePIN> getDiscoveredPINs() {
            return discoveredPINs;
        }
        
        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            super.createButtonsForButtonBar(parent);
            
            Button button = getButton(IDialogConstants.OK_ID);
            if (button != null) {
                button.addSelectionListener(new SelectionAdapter() {
                    
                    @Override
                    public void widgetSelected(SelectionEvent event) {
                        // Plugin id attached to every status built below.
                        final String PLUGIN_ID = "com.alrarix.tools.bbt.core"; //$NON-NLS-1$
                        List<IStatus> failedTargets = new ArrayList<IStatus>();
                        try {
                            SigningUIUtils.showUploadDebugTokenModeDialog(getShell());
                            ProgressMonitorDialog dlg = new ProgressMonitorDialog(getShell());
                            // Runs the discovery in a forked, cancellable operation.
                            dlg.run(true, true, new IRunnableWithProgress() {
                                @Override
                                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                    // Total work equals the number of targets in the block, with
                                    // one unit reported per target.
                                    monitor.beginTask(Messages.AddDeviceForDebugTokenDialog_discoveringDevicePINS , devicesBlock.getTargets().size());
                                    for (ITarget target : devicesBlock.getTargets()) {
                                        monitor.subTask(Messages.AddDeviceForDebugTokenDialog_discoveringDevicePINSfor + target.getName());
                                        try {
                                            // Each target contributes one PIN. A target whose
                                            // discovery fails records its status, and the loop
                                            // moves on to the next target.
                                            discoveredPINs.add(TargetUtil.discoverDevicePIN(IDebugTokenManager.INSTANCE.getSDK(), target, monitor));
                                        } catch (TargetUtil.DevicePINDiscoveryException e) {
                                            failedTargets.add(e.getStatus());
                                        }
                                        monitor.worked(1);
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                        } catch (InvocationTargetException e) {
                            // InterruptedException is swallowed, so a cancelled run shows no
                            // error. A failure escaping the runnable becomes one error status.
                            failedTargets.add(new Status(IStatus.ERROR,  PLUGIN_ID, e.getLocalizedMessage()));
                        }
                        
                        // All failures go under one MultiStatus and appear in a single error
                        // dialog, while PINs from successful targets stay in discoveredPINs.
                        if (!failedTargets.isEmpty()) {
                            MultiStatus parentStatus = new MultiStatus(PLUGIN_ID, IStatus.ERROR, Messages.AddDeviceForDebugTokenDialog_unableToDiscoverDevicePINs, null);
                            for (IStatus status : failedTargets) {
                                parentStatus.add(status);
                            }
                            ErrorDialog.openError(getShell(), Messages.AddDeviceForDebugTokenDialog_unableToDiscoverDevicePINs, Messages.AddDeviceForDebugTokenDialog_unableToDiscoverDevicePINs, parentStatus);
                        }
                    }
                });
            }
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            setTitle(Messages.AddDeviceForDebugTokenDialog_autoDiscover);
            setMessage(Messages.AddDeviceForDebugTokenDialog_specifyDevices);
            
            
            Group devicesGroup = new Group(parent, SWT.NONE);
            devicesGroup.setText(Messages.AddDeviceForDebugTokenDialog_automaticallyDiscover);
            devicesGroup.setLayout(new GridLayout(1, false));
            GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            devicesGroup.setLayoutData(gd);
            
            // Checkbox mode over targets for the outer dialog's SDK.
            devicesBlock = new TargetSelectionBlock(TargetSelectionBlock.Mode.CHECKBOX, sdk, true);
            devicesBlock.fillComposite(devicesGroup);
            // Every event from the block re-checks whether OK may be enabled.
            devicesBlock.addListener(new Listener() {
                @Override
                public void handleEvent(Event event) {
                    validateFields();
                }
            });
            return devicesGroup;
        }
        
        /**
         * Separate from the outer validateFields. It only requires the block to report at least
         * one target.
         */
        private void validateFields() {
            String errorMessage = null;
            Button okButton = getButton(IDialogConstants.OK_ID);
            
            if (devicesBlock.getTargets().isEmpty()) {
                errorMessage = Messages.AddDeviceForDebugTokenDialog_atLeastOneDevice;
            }
            
            okButton.setEnabled(errorMessage == null);
            setErrorMessage(errorMessage);
        }
        
    }

}
