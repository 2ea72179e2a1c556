/*
 * A corporate lead wizard page that shows the device PIN table with Add and Remove buttons beside
 * it and saves a debug token to a .bar file the user picks. Add opens a dialog with auto-discovery
 * off and appends the chosen PINs to the shared details list, Remove deletes the selected PINs,
 * and both then call update. Remove is enabled only while rows are selected and none of them has a
 * target from getTarget. The table allows selecting several rows.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.ui.preferences.AddDeviceForDebugTokenDialog;
import com.alrarix.tools.bbt.ui.preferences.SigningUIUtils;

import java.util.Arrays;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class DeploymentSetupCorporateLeadDebugTokenPage extends AbstractDeviceConfigurationPage {

    public static final String NAME = "CorporateLeadDebugToken"; //$NON-NLS-1$

    protected DeploymentSetupCorporateLeadDebugTokenPage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupCorporateLeadDebugTokenPage_title, model);
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);

        Label descriptionLabel = new Label(composite, SWT.WRAP);
        descriptionLabel.setText(Messages.DeploymentSetupCorporateLeadDebugTokenPage_description);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        // A fixed width hint so the wrapping description breaks lines at 575 pixels instead of
        // stretching the wizard.
        gd.widthHint = 575;
        descriptionLabel.setLayoutData(gd);

        createVerticalFillSpacer(composite);

        createDeviceConfigurationArea(composite);

        // Must come after createDeviceConfigurationArea, which is where createButton exists.
        createButton.setText(Messages.DeploymentSetupCorporateLeadDebugTokenPage_createDebugToken);
    }

    @Override
    protected void createDevicePinsList(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        super.createDevicePinsList(container);

        Composite buttonContainer = new Composite(container, SWT.NONE);
        buttonContainer.setLayout(new GridLayout(1, false));
        // The buttons are stacked in one column to the right of the table and aligned to its
        // bottom edge.
        buttonContainer.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_END));

        Button addButton = new Button(buttonContainer, SWT.NONE);
        addButton.setText(Messages.DeploymentSetupCorporateLeadDebugTokenPage_add);
        addButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END));
        addButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                AddDeviceForDebugTokenDialog dlg = new AddDeviceForDebugTokenDialog(getShell(), model.getSDK(), null);
                // Auto-discovery is off, so PINs come only from what the user enters in the
                // dialog.
                dlg.setAutoDiscoverSupport(false);
                if (dlg.open() == Window.OK) {
                    // PINs are appended to the shared details list as they come, with no duplicate
                    // check here; update then refreshes the page from that list.
                    details.getDevicePINs().addAll(dlg.getDevicePINs());
                    update();
                }
            }
        });

        final Button removeButton = new Button(buttonContainer, SWT.NONE);
        removeButton.setText(Messages.DeploymentSetupCorporateLeadDebugTokenPage_remove);
        removeButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_END));
        removeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ISelection selection = pinsTable.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Object[] pins = ((IStructuredSelection) selection).toArray();
                    // removeAll matches by equals, so selecting two of five PINs leaves the other
                    // three.
                    details.getDevicePINs().removeAll(Arrays.asList(pins));
                    update();
                }
            }
        });
        // Stays disabled until the selection listener below finds a valid selection.
        removeButton.setEnabled(false);

        pinsTable.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                boolean enabled = false;
                ISelection selection = pinsTable.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Object[] pins = ((IStructuredSelection) selection).toArray();
                    if (pins.length > 0) {
                        enabled = true;

                        // if one of them is connected, disable it
                        for (Object pin : pins) {
                            // A PIN with a target is counted as connected, and one such PIN in the
                            // selection disables Remove for the whole selection.
                            if (getTarget((DevicePIN) pin) != null) {
                                enabled = false;
                                break;
                            }
                        }
                    }
                }

                removeButton.setEnabled(enabled);
            }
        });
    }

    @Override
    protected void createDebugToken(IPath location) {
        FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
        // Asks the user to confirm before an existing file is overwritten.
        dlg.setOverwrite(true);
        dlg.setFilterExtensions(new String[] { "*.bar" }); //$NON-NLS-1$
        dlg.setFilterPath(SigningUIUtils.getDefaultDebugTokenLocation().toOSString());
        String path = dlg.open();
        // open() returns null on cancel, in which case no token is created.
        if (path != null) {
            super.createDebugToken(new Path(path));
        }
    }

    @Override
    protected int getTableViewerStyle() {
        // SWT.MULTI lets several PINs be selected for one Remove, and FULL_SELECTION highlights
        // whole rows.
        return SWT.MULTI | SWT.FULL_SELECTION;
    }
}
