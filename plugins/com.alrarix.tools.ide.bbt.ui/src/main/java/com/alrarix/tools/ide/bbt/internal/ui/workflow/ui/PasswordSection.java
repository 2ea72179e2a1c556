/*
 * Builds and refreshes the device password row of the properties panel. The row holds a title, a
 * status label, a masked password field with a Submit button, a message area, a save-password
 * checkbox and a progress bar. createContents lays out the widgets and then calls onStateChange(4)
 * once, so the first display already shows the device's password state. Each later onStateChange
 * with bit 4 set reads deviceState.getPasswordState() and passes it to the inherited
 * handleStateChange, which calls back into the updateColors, updateMessageLblVisible and
 * updateButtonsVisible overrides here. Submitting by button or Enter resets the progress bar and
 * sends the typed text and checkbox choice to deviceState.submitDevicePassword.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.PropertyState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PasswordSection extends SectionWithHelp {

	protected Text passwordTxt;
	protected Button actionBtn;

	protected Composite messagePanel;
	protected Composite actionPanel;
	
	protected Composite savePasswordPanel;
	protected Button savePasswordChk;

	/**
	 * Column count of contentPanel's grid; each panel below spans all of them, so it sits on its
	 * own row under the title and status labels.
	 */
	protected static final int COLUMNS = 4;
	
	public PasswordSection(
		DevicePropertiesPanel devicePropertiesPanel, IDeviceState devicePropertiesState) {
		super(devicePropertiesPanel, devicePropertiesState);
	}

	@Override
	protected void createContents() {
		
		super.createContents(COLUMNS, "com.alrarix.tools.ide.bbt.ui.device_password_help");
		
		titleLbl = new Label(contentPanel, SWT.NONE);
		titleLbl.setText("Device Password: ");
		titleLbl.setFont(fonts.get(1000));
		titleLbl.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		
		statusLbl = new Label(contentPanel, SWT.NONE);
		statusLbl.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		statusLbl.setFont(fonts.get(1000));
		statusLbl.setForeground(colors.get(1006));
		statusLbl.setBackground(colors.get(1003));
		statusLbl.setText("Not required");
		
		// actionPanel, messagePanel and savePasswordPanel each span all COLUMNS, so
		// setButtonsVisible and setMessagePanelVisible can drop a whole row at once.
		actionPanel = new Composite(contentPanel, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		actionPanel.setLayout(layout);
		actionPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, COLUMNS, 1));
		
		passwordTxt = new Text(actionPanel, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		passwordTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		passwordTxt.setTextLimit(2000);
		passwordTxt.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter from either the main keyboard or the keypad submits only while the button
				// is enabled. The modify listener below ties that to the field being non-empty, so
				// an empty password is never submitted this way.
				if ( (e.keyCode == '\r' || e.keyCode == SWT.KEYPAD_CR) && actionBtn.isEnabled() )
					onActionBtn();
			}
		});
		passwordTxt.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Runs on every edit to the field; for example, deleting the last remaining
				// character disables Submit.
				actionBtn.setEnabled(!passwordTxt.getText().isEmpty());				
			}
		});
		
		actionBtn = new Button(actionPanel, SWT.PUSH);
		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.widthHint = BTN_WIDTH;
		actionBtn.setLayoutData(gd);
		actionBtn.setText("Submit");
		actionBtn.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				onActionBtn();
			}
		});

		messagePanel = new Composite(contentPanel, SWT.NONE);
		messagePanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		messagePanel.setBackground(colors.get(1005));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 5;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		messagePanel.setLayout(gl);
		
		messageLbl = new Label(messagePanel, SWT.WRAP);
		messageLbl.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS,1));
		messageLbl.setBackground(colors.get(1005));
		messageLbl.setForeground(colors.get(1007));		
		messageLbl.setFont(fonts.get(1002));
		messageLbl2 = new Label(messagePanel, SWT.WRAP);
		messageLbl2.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		messageLbl2.setBackground(colors.get(1005));
		messageLbl2.setForeground(colors.get(2));		

		savePasswordPanel = new Composite(contentPanel, SWT.NONE);
		savePasswordPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		savePasswordPanel.setBackground(colors.get(1005));
		gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		savePasswordPanel.setLayout(gl);
		savePasswordChk = new Button(savePasswordPanel, SWT.CHECK);		
		savePasswordChk.setLayoutData(new GridData(SWT.NONE, SWT.NONE, false, false, COLUMNS, 1));
		savePasswordChk.setBackground(colors.get(1005));
		savePasswordChk.setText("Save password (may require a secure storage login)");
		savePasswordChk.setSelection(false);
		
		// create progress bar
		createProgressBarPanel();
		
		// initialize the contents
		onStateChange(4);
	}

	@Override
	protected DeviceStatusType getStatusType() {
		return DeviceStatusType.PASSWORD;
	}

	@Override
	protected void onStateChange(int delta) {
		// delta is treated as a bit mask and this section reacts only when bit 4 is set; for
		// example, delta 5 refreshes and delta 3 returns at once.
		if ( (delta & 4) == 0 )
			return;
		PropertyState state = deviceState.getPasswordState();
		// Set before handleStateChange, so that updateButtonsVisible and a later takeFocus both
		// see whether the new state has id 10.
		requestFocus = (state.getId() == 10); 
		BBTUIPlugin.trace("PasswordSection, onStateChange:"+state);
		handleStateChange(state);
	}

	@Override
	protected boolean takeFocus() {
		// Focuses the field and selects all of it only while requestFocus is set, so typing
		// replaces the previous entry; the return value tells the caller whether this section took
		// focus.
		if ( requestFocus ) {
			passwordTxt.setFocus();
			passwordTxt.selectAll();
		}
		return requestFocus;
	}
	
	@Override
	protected void updateColors(PropertyState state) {
		// Ids 10 and 11 get this section's own palette; every other id goes to the base palette,
		// which leaves the fields unchanged for ids it does not list.
		switch ( state.getId() ) {
		case 10:
		case 11:
			bgColor = colors.get(1005);
			outlineColor = colors.get(1007);
			titleLblColor = colors.get(2);
			statusLblColor = colors.get(2);
			messageLblColor = colors.get(1007);
			messageLblFont = fonts.get(1002);
			break;			
		default:
			super.updateColors(state);
		}
		// actionPanel is a child of contentPanel and is not reached by
		// SectionWithHelp.setBackground, so its background follows bgColor here after either
		// branch.
		actionPanel.setBackground(bgColor);
	}
	
	@Override
	protected void updateMessageLblVisible(PropertyState state) {
		// handleStateChange has already filled both labels from getMessage and getMessage2; each
		// branch here overrides those texts and chooses which labels show.
		if ( state.getId() == 10 ) {
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(false);
			messageLbl.setText(state.getMessage());
		}
		else if ( state.getId() == 11 ) {
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(true);
			// For id 11 the first line is fixed text and the state's message moves to the second
			// line with a period added, so a message "Invalid password" shows as "Invalid
			// password.".
			messageLbl.setText("Authentication failed.");
			messageLbl2.setText(state.getMessage()+".");
		}
		else if ( state.getId() == 2 ) {
			setMessagePanelVisible(true);
			setMessageLblVisible(false);
			setMessageLbl2Visible(true);
			messageLbl2.setText(state.getMessage());
		}
		else {
			// Any other id hides the whole message panel and leaves the label texts as
			// handleStateChange set them.
			setMessagePanelVisible(false);
		}
	}
	
	@Override
	protected void updateButtonsVisible(PropertyState state) {
		// The field, Submit button and checkbox show only for ids 10 and 11.
		setButtonsVisible(state.getId() == 10 || 
						  state.getId() == 11);
		// Checked again here because a state refresh does not edit the field, so the modify
		// listener does not run and would leave the button's old enabled state.
		actionBtn.setEnabled(!passwordTxt.getText().isEmpty());
		if ( requestFocus )
			passwordTxt.setFocus();
	}

	@Override
	protected void setButtonsVisible(boolean visible) {
		((GridData)savePasswordPanel.getLayoutData()).exclude = !visible;
		// Setting exclude as well as hiding takes the panels out of the grid so they leave no gap;
		// the change takes effect at the layout(true, true) call that ends handleStateChange.
		savePasswordPanel.setVisible(visible);

		((GridData)actionPanel.getLayoutData()).exclude = !visible;
		actionPanel.setVisible(visible);
	}
	
	/**
	 * Same exclude-and-hide pairing as setButtonsVisible, but for the message panel alone.
	 */
	protected void setMessagePanelVisible(boolean visible) {
		((GridData)messagePanel.getLayoutData()).exclude = !visible;
		messagePanel.setVisible(visible);
	}
		
	
	// event handlers
	
	protected void onActionBtn( ) {
		// The progress bar is rebuilt before submitting; whether it shows still depends on
		// updateProgressBarVisible at the next state refresh.
		resetProgressBar();
		// Sends the field text and the checkbox choice. The field is not cleared here, so
		// takeFocus can select the old text on a later prompt.
		deviceState.submitDevicePassword(passwordTxt.getText(), savePasswordChk.getSelection());
	}

}
