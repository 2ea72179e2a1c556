/*
 * Builds a wizard page where the user turns on any mix of three target types: simulator, USB and
 * Wi-Fi. Each is shown as a check box with an icon and a description. Every change, whether made
 * on the check box or by a click on its icon or description, is written to the shared model
 * through setDeviceEnabled. Each box starts from the model's current state, so coming back to the
 * page shows the earlier choices.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.Activator;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page which asks the user to select the device types to be set up.
 * 
 */
public class DeploymentSetupDeviceTypePage extends AbstractDeploymentSetupPage {
    public static String NAME = "DeviceType"; //$NON-NLS-1$

    private ArrayList<Button> buttons;

    /**
     * Constructor. Creates a new DeploymentSetupDeviceTypePage.
     * 
     * @param model The Deployment SetupWizard Descriptor class that contains
     *            the data used within the Deployment Setup Wizard.
     */

    protected DeploymentSetupDeviceTypePage(DeploymentSetupWizardDescriptor model) {
        super(NAME, Messages.DeploymentSetupDeviceTypePage_title, model);
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);

        composite.setLayout(new GridLayout(2, false));

        buttons = new ArrayList<Button>();

        Label header = new Label(composite, SWT.WRAP);
        header.setText(Messages.DeploymentSetupDeviceTypePage_header);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.widthHint = 575;
        gd.horizontalSpan = 2;
        header.setLayoutData(gd);
        
        // This extra note is shown only when the model reports at least one enabled device.
        if (model.getEnabledDevices().size() > 0) {
            Label info = new Label(composite, SWT.WRAP);
            info.setText(Messages.DeploymentSetupDeviceTypePage_previousDeviceSetupInfo);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.widthHint = 575;
            gd.horizontalSpan = 2;
            info.setLayoutData(gd);    
        }
        
        createTypeComposite(TargetType.SIMULATOR,
            Messages.DeploymentSetupDeviceTypePage_simulatorTitle,
            Messages.DeploymentSetupDeviceTypePage_simulatorDesc,
            "$nl$/icons/full/device_simulator.png"); //$NON-NLS-1$

        createTypeComposite(TargetType.USB, 
            Messages.DeploymentSetupDeviceTypePage_usbTitle,
            Messages.DeploymentSetupDeviceTypePage_usbDesc,          
            "$nl$/icons/full/device_usb.png"); //$NON-NLS-1$

        createTypeComposite(TargetType.WIFI, 
                Messages.DeploymentSetupDeviceTypePage_wifiTitle,
                Messages.DeploymentSetupDeviceTypePage_wifiDesc,                
                "$nl$/icons/full/device_wifi.png"); //$NON-NLS-1$
    }

    /**
     * Every change on this page passes through here, so the model always matches what the boxes
     * show.
     */
    private void setDeviceEnabled(TargetType type, boolean enabled) {
        model.setDeviceEnabled(type, enabled);
    }

    private void createTypeComposite(final TargetType type, String name, String desc, String imagePath) {
        createVerticalSpacer(composite, 2);

        final Button button = new Button(composite, SWT.CHECK);
        button.setText(name);
        // The starting state comes from the model, so a rebuilt page shows the earlier choices.
        button.setSelection(model.isDeviceEnabled(type));
        buttons.add(button);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // SWT has already toggled the box when this runs, so its new state is what gets
                // stored.
                setDeviceEnabled(type, button.getSelection());
            }
        });

        MouseListener mouseListener = new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
                if (button.isEnabled() && e.widget instanceof Control) {
                    Rectangle bounds = ((Control) e.widget).getBounds();
                    // This uses the same in-bounds test as the developer type page: a release
                    // outside the clicked label does nothing. A release inside toggles the box.
                    // For example, a cleared USB box becomes checked and USB is enabled in the
                    // model.
                    if (e.x >= 0 && e.y >= 0 && e.x <= bounds.width && e.y <= bounds.height) {
                        boolean selection = !button.getSelection();                        
                        // Setting the selection in code does not fire the selection listener, so
                        // the next line updates the model directly. Without it, the box and the
                        // model would disagree.
                        button.setSelection(selection);
                        setDeviceEnabled(type, selection);
                    }
                }
            }

            @Override
            public void mouseDown(MouseEvent e) {
            }

            @Override
            public void mouseDoubleClick(MouseEvent e) {
            }
        };

        // The image is created per option, and the dispose listener below frees it together with
        // its label.
        final Image image = Activator.imageDescriptorFromPlugin("com.alrarix.tools.bbt.ui", imagePath).createImage(); //$NON-NLS-1$
        Label imageLabel = new Label(composite, SWT.NONE);
        imageLabel.setImage(image);
        imageLabel.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                image.dispose();
            }
        });
        // The icon sits in the second column and spans the check box row and the description row.
        GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER);
        gd.verticalSpan = 2;
        imageLabel.setLayoutData(gd);
        imageLabel.addMouseListener(mouseListener);

        Label descLabel = new Label(composite, SWT.WRAP);
        descLabel.setText(desc);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 20;
        // The description is narrowed by the indent and the icon so the row fits the 575 header
        // width. An icon 48 pixels wide would give 575 - 20 - 48 = 507.
        gd.widthHint = 575 - gd.horizontalIndent - image.getBounds().width;
        descLabel.setLayoutData(gd);
        descLabel.addMouseListener(mouseListener);
    }
}
