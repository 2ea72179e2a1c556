/*
 * A corporate developer wizard page that shows the parent page's device PIN table with a button
 * beside it that copies the selected PINs to the clipboard. No debug token can be created on this
 * page. The copy button's enabled state follows the table selection, both on each selection change
 * and on each page change. After the parent's update, the page is forced complete when neither USB
 * nor Wi-Fi devices are enabled in the model.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;

import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class DeploymentSetupCorporateDeveloperDebugTokenPage extends AbstractDeviceConfigurationPage {

    public static final String NAME = "CorporateDeveloperDebugToken"; //$NON-NLS-1$
    private Button copyButton;

    protected DeploymentSetupCorporateDeveloperDebugTokenPage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupCorporateDeveloperDebugTokenPage_title, model);
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);

        Label descriptionLabel = new Label(composite, SWT.WRAP);
        descriptionLabel.setText(Messages.DeploymentSetupCorporateDeveloperDebugTokenPage_description);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
        // A wrapping label with no width hint asks for one long line, so the hint keeps it at 575
        // pixels and lets it wrap.
        gd.widthHint = 575;
        descriptionLabel.setLayoutData(gd);

        createVerticalFillSpacer(composite);

        createDeviceConfigurationArea(composite);
    }

    @Override
    protected void createDevicePinsList(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        // Two columns: the parent's table in the left cell and the copy button in the right,
        // aligned to the bottom.
        container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

        super.createDevicePinsList(container);

        copyButton = new Button(container, SWT.NONE);
        copyButton.setText(Messages.DeploymentSetupCorporateDeveloperDebugTokenPage_copyPINs);
        copyButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_END));
        copyButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Each selected PIN becomes its prefixed hex string, joined by single commas with
                // none at the end; two PINs give "a,b".
                ISelection selection = pinsTable.getSelection();
                if (selection instanceof IStructuredSelection) {
                    Object[] pins = ((IStructuredSelection) selection).toArray();
                    StringBuilder toCopy = new StringBuilder();
                    for (Object pin : pins) {
                        if (toCopy.length() != 0) {
                            toCopy.append(","); //$NON-NLS-1$
                        }
                        // Assumes every table element is a DevicePIN; any other element would
                        // throw ClassCastException.
                        toCopy.append(((DevicePIN) pin).toPrefixedHexString());
                    }

                    // The clipboard holds OS resources, so it is disposed right after its contents
                    // are set.
                    Clipboard cb = new Clipboard(getShell().getDisplay());
                    cb.setContents(new Object[] { toCopy.toString() }, new Transfer[] { TextTransfer.getInstance() });
                    cb.dispose();
                }
            }
        });

        pinsTable.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                copyButton.setEnabled(!event.getSelection().isEmpty());
            }
        });
    }

    @Override
    protected boolean canCreateDebugToken() {
        // Returning false turns off debug token creation on this page.
        return false;
    }

    @Override
    protected void update() {
        super.update();

        // When neither USB nor Wi-Fi is enabled, the page is complete whatever super.update
        // decided; otherwise super.update's result stands.
        if (!model.isDeviceEnabled(TargetType.USB) && !model.isDeviceEnabled(TargetType.WIFI)) {
            setPageComplete(true);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    protected void pageChanged(PageChangedEvent event) {
        super.pageChanged(event);

        // Resyncs the button with the current selection on each page change; copyButton must
        // already exist, so createControl has to have run first.
        copyButton.setEnabled(!pinsTable.getSelection().isEmpty());
    }
}
