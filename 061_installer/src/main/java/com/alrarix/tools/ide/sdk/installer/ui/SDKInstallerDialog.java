/*
 * A message dialog where the user ticks a simulator option, a device option or both. Ticking the
 * device option shows an IP-address combo, filled by network detection, and a password field. The
 * default button starts disabled and is re-evaluated after every checkbox change or password edit.
 * Button index 0 opens a manual HTTP proxy editor and leaves the dialog open. A white background
 * colour is allocated in the constructor, applied to the contents, custom area and button bar, and
 * released in close.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.alrarix.tools.ide.sdk.installer.nls.Messages;

import java.util.List;

import org.eclipse.core.internal.net.ProxyData;
import org.eclipse.core.internal.net.ProxySelector;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.net.ProxyEntryDialog;

public class SDKInstallerDialog extends MessageDialog {

	private Button simulatorCheckbox;
	private Label simulatorLabel;
	private Button deviceCheckbox;
	private Label deviceLabel;
	private Composite deviceIpPasswordGroup;
	private Label chooseTargetLabel;
	private Combo targetsCombo;
	private Label passwordLabel;
	private Text passwordText;
	/**
	 * The parent shell, kept as the owner of the proxy editor and error dialogs opened from this
	 * dialog.
	 */
	private Shell shell;
	/**
	 * Allocated in the constructor and disposed in close, so it must not be used once the dialog
	 * has closed.
	 */
	private Color backgroundColor;

	private SDKInstallerManager sdkInstallerManager = null;

	public SDKInstallerDialog(Shell parentShell, String dialogTitle,
			Image dialogTitleImage, String dialogMessage, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex) {

		super(parentShell, dialogTitle, dialogTitleImage, dialogMessage,
				dialogImageType, dialogButtonLabels, defaultIndex);

		shell = parentShell;
		backgroundColor = new Color(parentShell.getDisplay(), 255, 255, 255);

		// Installer manager used to detect targets on the network
		sdkInstallerManager = new SDKInstallerManager();
	}
	
	/**
	 * Buttons other than index 0 are passed to super.buttonPressed, which closes the dialog.
	 * Index 0 opens the manual HTTP proxy editor.
	 */
	protected void buttonPressed(int buttonId) {

		if (buttonId == 0) {
			// Scans the "Manual" proxy entries and keeps the first whose type matches "HTTP"
			// ignoring case, so only one entry is ever edited.
			ProxyData[] proxyData = ProxySelector.getProxyData("Manual");
			ProxyData[] proxyDataEdit = new ProxyData[1];
			for (int i = 0; i < proxyData.length; i++) {
				if (proxyData[i].getType().equalsIgnoreCase("HTTP")) {
					proxyDataEdit[0] = proxyData[i];
					break;
				}
			}
			// With no manual HTTP entry, the editor starts from a fresh empty HTTP entry instead.
			if (proxyDataEdit[0] == null) {
				proxyDataEdit[0] = new ProxyData("HTTP");

			}

			ProxyEntryDialog proxyEntryDlg = new ProxyEntryDialog(shell,
					proxyDataEdit[0], new String[] { "" }, "Edit Proxy Entry");
			int result = proxyEntryDlg.open();
			// Any result other than CANCEL stores the edited entry, passed as a one-element array
			// holding only that HTTP entry.
			if (result != Dialog.CANCEL) {
				proxyDataEdit[0] = proxyEntryDlg.getValue();
				ProxySelector.setProxyData("Manual", proxyDataEdit);
			}
		} else {
			super.buttonPressed(buttonId);
		}
	}

	private void errorPrompt(String title, String msg) {
		// One "Ok" button at index 0, which is also the default.
		MessageDialog dialog = new MessageDialog(shell, title, null, msg, MessageDialog.ERROR, new String[] {"Ok"}, 0);
		dialog.open();
	}

	@Override
	protected Control createCustomArea(Composite parent) {
		
		Composite composite = new Composite(parent, SWT.READ_ONLY);
		composite.setBackground(backgroundColor);

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 1;
		composite.setLayoutData(gridData);
		
		//listener to readjust the install button status
		SelectionListener updateInstallButton = new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				updateInstallButton();
			}
		};
		
		//listener to help what to do when device group is enabled/disabled
		SelectionListener detectTargetListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
			Button deviceCheck = (Button) e.getSource();
			// The device checkbox also carries the install-button listener, registered first, so
			// the button state is updated before the fields change visibility.
			if (deviceCheck.getSelection()) {
				// user checked device group, so show device configuration fields and auto-detect target on network	
				showFields(true);
				// Detection is called directly from the selection event, so the dialog waits until
				// sdkInstallerManager.detectTargets returns.
				detectTargets();
			} 
			else {
				//device group unchecked, hide the fields and reset the device label text
				showFields(false);
				// Restores the label because detectTargets may have replaced it with the
				// detection-failed text.
				deviceLabel.setText(Messages.SDKInstallerDialog_DeviceLabelText);
				}
			}
		};
		
		//-----------------Simulator Group --------------------
		simulatorCheckbox = new Button(composite, SWT.CHECK);
		simulatorCheckbox.setText(Messages.SDKInstallerDialog_SimulatorCheckboxText);
		simulatorCheckbox.setSelection(false);
		simulatorCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		simulatorCheckbox.addSelectionListener(updateInstallButton);
		simulatorLabel = createLabel(composite, 
				Messages.SDKInstallerDialog_SimulatorLabelText);
		//------------------------------------------------
		
		//-----------------Device Group-------------------
		deviceCheckbox = new Button(composite, SWT.CHECK);
		deviceCheckbox.setText(Messages.SDKInstallerDialog_DeviceCheckboxText);
		deviceCheckbox.setSelection(false);
		deviceCheckbox.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		deviceCheckbox.addSelectionListener(updateInstallButton);
		deviceCheckbox.addSelectionListener(detectTargetListener);
		deviceLabel = createLabel(composite,
				Messages.SDKInstallerDialog_DeviceLabelText);
		// Built after deviceLabel so the IP and password row sits below it; the block hides itself
		// before returning.
		createTargetConnectBlock(composite);
		//-------------------------------------------------
		
		return composite;
	}

	void createTargetConnectBlock(Composite composite) {
		
		//this composite will have field/s which will be used to configure an existing device
		//or configure/create a QNX device
		deviceIpPasswordGroup = new Composite(composite, SWT.NONE);
		deviceIpPasswordGroup.setBackground(backgroundColor);
		// Four controls (label, combo, label, text) in a five-column grid, so they share one row.
		deviceIpPasswordGroup.setLayout(new GridLayout(5, false));
		deviceIpPasswordGroup.setLayoutData(createIndentedGD(composite));
		
		//target selection listener, currently does nothing
		SelectionListener targetSelection = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {}			
		};
		//--------------Ip address and Password fields--------------
		chooseTargetLabel = new Label(deviceIpPasswordGroup, SWT.NONE);
		chooseTargetLabel.setLayoutData(new GridData());
		chooseTargetLabel.setText("IP Address:");
		//combo box with the detected ip addresses of the device
		targetsCombo = new Combo(deviceIpPasswordGroup, SWT.BORDER | SWT.V_SCROLL
				| SWT.READ_ONLY | SWT.DROP_DOWN);
		GridData comboGridData = new GridData();
		// A 150-pixel width hint keeps the read-only combo from sizing to its longest address.
		comboGridData.widthHint = 150;
		targetsCombo.setLayoutData(comboGridData);
		
		targetsCombo.addSelectionListener(targetSelection);
		
		//password for the targets system
		passwordLabel = new Label(deviceIpPasswordGroup, SWT.NONE);
		passwordLabel.setLayoutData(new GridData());
		passwordLabel.setText("Password:");
		passwordText = new Text(deviceIpPasswordGroup, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		//listener to readjust the install button status
		passwordText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				
				updateInstallButton();
			}

		});
		//--------------------------------------------------------
		showFields(false);
	}
	
	//helper function to show/hide Ip address and password field group
	private void showFields(boolean show) {
		// The group and each child are hidden individually; since no GridData.exclude is set, the
		// hidden row still keeps its space in the layout.
		deviceIpPasswordGroup.setVisible(show);
		chooseTargetLabel.setVisible(show);
		targetsCombo.setVisible(show);
		passwordLabel.setVisible(show);
		passwordText.setVisible(show);
		
	}
	 /**
	  * A null or empty result only changes the device label text. Otherwise the detected addresses
	  * replace the combo items and the first one is selected.
	  */
	 protected void detectTargets() {
		List<String>detectedTargetIPs = sdkInstallerManager.detectTargets();
		if (detectedTargetIPs ==null || detectedTargetIPs.isEmpty()){
			deviceLabel.setText(Messages.SDKInstallerDialog_DeviceLabelFailedDetected);
		} else {
			//populate the detected targets combo box
			String[] IPs = detectedTargetIPs.toArray(new String[detectedTargetIPs.size()]); 
			targetsCombo.setItems(IPs);
			targetsCombo.select(0);
		}	
	}
	
	/**
	 * The button ends enabled only when the device box is ticked with a non-empty password, or the
	 * simulator box is ticked and the device box is not. Example: simulator ticked, device ticked,
	 * empty password gives true, then false, so the button stays disabled.
	 */
	private void updateInstallButton() {
		//disable the default or Install button
		getButton(getDefaultButtonIndex()).setEnabled(false);
		if(simulatorCheckbox.getSelection()){
			//enable the default or Install button
			getButton(getDefaultButtonIndex()).setEnabled(true);
		}	
		if (deviceCheckbox.getSelection()){
			if (passwordText.getText().isEmpty()){
				//disable the default or Install button
				getButton(getDefaultButtonIndex()).setEnabled(false);
			} else {
				//enable the default or Install button
				getButton(getDefaultButtonIndex()).setEnabled(true);
			}
		}
	}
	
	/**
	 * MessageDialog uses each button's index as its id, so comparing id with the default index
	 * finds the Install button. It starts disabled until updateInstallButton enables it.
	 */
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		

		Button button = super.createButton(parent, id, label, defaultButton);		
		//disable the default button by default		
		if (id == getDefaultButtonIndex()) {
			button.setEnabled(false);
		}
		return button;
	}

	private Label createLabel(Composite parent, String text) {
		
		Label label = new Label(parent, SWT.WRAP);
		label.setFont(parent.getFont());
		label.setText(text);
		label.setLayoutData(createIndentedGD(parent));
		return label;
	}

	public boolean close() {
		// Disposes the colour before the widgets are torn down by super.close.
		backgroundColor.dispose();
		return super.close();
	}

	protected Control createContents(Composite parent) {
		
		// Paints the dialog's outer area with the shared white background before the standard
		// contents are built.
		parent.setBackground(backgroundColor);
		return super.createContents(parent);
	}

	
	protected void createButtonsForButtonBar(Composite parent) {
		
		// Gives the button bar the same white background so it matches the custom area.
		parent.setBackground(backgroundColor);
		super.createButtonsForButtonBar(parent);
	}

	/**
	 * Each call builds a new GridData, because SWT layout data must not be shared between
	 * controls.
	 */
	private GridData createIndentedGD(Composite parent) {
		
		PixelConverter pixelConverter = new PixelConverter(parent);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;

		// Sizes are in average character widths of the parent font: 50 characters wide, indented
		// by 3.
		gd.widthHint = pixelConverter.convertWidthInCharsToPixels(50);
		gd.horizontalSpan = 1;
		gd.horizontalIndent = pixelConverter.convertWidthInCharsToPixels(3);
		return gd;
	}

}
