/*
 * Builds and updates a help-enabled section for connecting to a device by host name or IP address.
 * createContents lays out a four-column grid with title and status labels and a connection row
 * holding an address field and Connect button. Below that it adds a message panel, a progress bar
 * panel and a connect-as-root panel with a checkbox and three credential fields, then calls
 * onStateChange(2) and setButtonEnablement. Every address or credential edit and every checkbox
 * toggle reruns setButtonEnablement. That method decides from the field contents whether the
 * button may be pressed, and Enter in the address field follows the same rule. onActionBtn passes
 * either the address alone or the address plus credentials to deviceState.connect. A state change
 * with bit 2 in its delta reads the connection state and updates the root panel before the
 * inherited handling runs.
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

public class ConnectionSection extends SectionWithHelp {
	/**
	 * Filled from deviceState.getHostname and limited to 2000 characters; an empty value keeps the
	 * button disabled.
	 */
	protected Text addressTxt;
	protected Button actionBtn;
	protected Composite messagePanel;
	protected Composite connectionPanel;
	/**
	 * Its visibility is read in onActionBtn to choose which connect call is made.
	 */
	protected Composite connectAsRootPanel;
	protected Composite connectAsRootFieldPanel;
	protected Button connectAsRootChk;
	protected Label rtasServerLbl;
	protected Label rimnetUsernameLbl;
	protected Label rimnetPasswordLbl;
	protected Text rtasServerTxt;
	protected Text rimnetUsernameTxt;
	protected Text rimnetPasswordTxt;

	/**
	 * Title and status take one cell each, so the connection panel, which spans all 4, does not
	 * fit the remaining 2 and starts a new row.
	 */
	protected static final int COLUMNS = 4;

	public ConnectionSection(DevicePropertiesPanel devicePropertiesPanel, 
			IDeviceState devicePropertiesState) {
		super(devicePropertiesPanel, devicePropertiesState);
	}
	
	@Override
	protected void createContents() {		
		super.createContents(COLUMNS, "com.alrarix.tools.ide.bbt.ui.connection_help");

		titleLbl = new Label(contentPanel, SWT.NONE);
		titleLbl.setText("Connection: ");
		titleLbl.setFont(fonts.get(1000));
		titleLbl.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		
		statusLbl = new Label(contentPanel, SWT.NONE);
		statusLbl.setLayoutData(new GridData());
		statusLbl.setFont(fonts.get(1000));
		statusLbl.setForeground(colors.get(1006));
		statusLbl.setBackground(colors.get(1003));
		statusLbl.setText("Not required");
		
		connectionPanel = new Composite(contentPanel, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		connectionPanel.setLayout(layout);
		connectionPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, COLUMNS, 1));
		
		addressTxt = new Text(connectionPanel, SWT.SINGLE | SWT.BORDER);
		addressTxt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false ));
		addressTxt.setTextLimit(2000);
		addressTxt.setText(deviceState.getHostname());
		
		// Enablement is re-evaluated first, so Enter (main or keypad) only triggers a connect when
		// the button itself would be enabled.
		addressTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				setButtonEnablement();
				if ((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)){
					if (actionBtn.isEnabled()) {
						onActionBtn();
					}
				}
			}
			});

		// Also covers changes that come without a key release, such as setText calls or a
		// context-menu paste.
		addressTxt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setButtonEnablement();
			}
		});

		actionBtn = new Button(connectionPanel, SWT.PUSH);
		// Unlike the address field, the button does not grab space, so the field stretches and the
		// 120-pixel button stays at the end.
		GridData gd = new GridData(SWT.END, SWT.CENTER, false, false);
		gd.widthHint = 120;
		actionBtn.setLayoutData(gd);
		actionBtn.setText("Connect");
		actionBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				onActionBtn();
				}
			});
		
		// Set UI which may not be present
		messagePanel = new Composite(contentPanel, SWT.NONE);
		// Spans all columns; its GridData is toggled with exclude in setMessagePanelVisible.
		messagePanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		messagePanel.setBackground(colors.get(1005));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 5;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		messagePanel.setLayout(gl);
		
		messageLbl = new Label(messagePanel, SWT.WRAP);
		messageLbl.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		messageLbl.setBackground(colors.get(1005));
		messageLbl.setForeground(colors.get(1007));
		messageLbl.setFont(fonts.get(1002));
		
		messageLbl2 = new Label(messagePanel, SWT.WRAP);
		messageLbl2.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		messageLbl2.setBackground(colors.get(1005));
		messageLbl2.setForeground(colors.get(SWT.COLOR_BLACK));
		
		// Progress bar
		createProgressBarPanel();
		
		// 'Connect as Root' panel.
		
		connectAsRootPanel = new Composite(contentPanel, SWT.NONE);
		// Its GridData exclude flag and visibility are toggled in setConnectAsRootPanelVisible,
		// and onActionBtn reads its visibility.
		connectAsRootPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		connectAsRootPanel.setBackground(colors.get(1005));
		gl = new GridLayout();
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		connectAsRootPanel.setLayout(gl);			
		
		connectAsRootChk = new Button(connectAsRootPanel, SWT.CHECK);
		connectAsRootChk.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		connectAsRootChk.setBackground(colors.get(1005));
		connectAsRootChk.setText("Connect as root user");	
			
		connectAsRootFieldPanel = new Composite(connectAsRootPanel, SWT.NONE);
		connectAsRootFieldPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		connectAsRootFieldPanel.setBackground(colors.get(1005));
		gl = new GridLayout(2, false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		connectAsRootFieldPanel.setLayout(gl);				
		// This replaces the GridData set above, so the field panel uses this one-cell GridData,
		// and that object is what setConnectAsRootPanelVisible toggles.
		connectAsRootFieldPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));		
		
		connectAsRootChk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The choice is stored in deviceState so setConnectAsRootPanelVisible can restore
				// the checkbox on later state changes.
				deviceState.setConnectAsRootUser(connectAsRootChk.getSelection());
				setButtonEnablement();
			}
		});
		
		rtasServerLbl = new Label(connectAsRootFieldPanel, SWT.NONE);
		rtasServerLbl.setText("RTAS Server: ");
		rtasServerLbl.setBackground(colors.get(1005));
		
		rtasServerTxt = new Text(connectAsRootFieldPanel, SWT.BORDER);
		rtasServerTxt.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Only the server is prefilled from deviceState; the username and password fields start
		// empty.
		rtasServerTxt.setText(deviceState.getRtasServer());
		
		rtasServerTxt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setButtonEnablement();
			}
		});		
		
		rimnetUsernameLbl = new Label(connectAsRootFieldPanel, SWT.NONE);
		rimnetUsernameLbl.setText("RIMNET Username: ");
		rimnetUsernameLbl.setBackground(colors.get(1005));
		
		rimnetUsernameTxt = new Text(connectAsRootFieldPanel, SWT.BORDER);
		rimnetUsernameTxt.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));		
		
		rimnetUsernameTxt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setButtonEnablement();
			}
		});				
		
		rimnetPasswordLbl = new Label(connectAsRootFieldPanel, SWT.NONE);
		rimnetPasswordLbl.setText("RIMNET Password: ");
		rimnetPasswordLbl.setBackground(colors.get(1005));
		
		// SWT.PASSWORD masks the typed characters.
		rimnetPasswordTxt = new Text(connectAsRootFieldPanel, SWT.BORDER | SWT.PASSWORD);
		rimnetPasswordTxt.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));	
		
		rimnetPasswordTxt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				setButtonEnablement();
			}
		});				
		
		// Set initial state of the UI
		onStateChange(2);
		// onStateChange(2) passes the bit test (2 & 2 = 2); setButtonEnablement then applies the
		// content rules once every field exists.
		setButtonEnablement();
	}
	
	@Override
	protected DeviceStatusType getStatusType() {
		return DeviceStatusType.CONNECTION;
	}

	@Override
	protected void onStateChange(int delta) {
		// Only deltas with bit 2 set concern this section; for example, 32 returns here.
		if ((delta & 2) == 0) {
			return;	// Abort, nothing to do
		}

		PropertyState newState = deviceState.getConnectionState();

		BBTUIPlugin.trace("ConnectionSection, onStateChange:" + newState);
		
		handleStateChange(newState);
	}
	
	@Override
	protected void handleStateChange(PropertyState newState) {
		// The root panel is updated before the superclass handles the rest of the state.
		updateConnectAsRootPanelVisible(newState);
		super.handleStateChange(newState);
	}
	
	@Override
	protected boolean takeFocus() {
		// Focus goes to the address field only when requestFocus is set, and the flag is returned
		// to the caller.
		if (requestFocus) {
			addressTxt.setFocus();
		}
		return requestFocus;
	}	
	
	/**
	 * Set the background color, outline color, title label color, status color, message label color, and 
	 * message label font. This method tests the state id for specific values. When a match is found the 
	 * colors are set and the fonts are used. If no match is found the default set of color and fonts is 
	 * used.
	 * @param state
	 */
	@Override
	protected void updateColors(PropertyState state) {
		// Set new state
		switch(state.getId()) {
			// State id 10 gets its own colours and font; any other id uses the superclass
			// defaults.
			case 10:
				bgColor = colors.get(1005);
				outlineColor = colors.get(1007);
				titleLblColor = colors.get(SWT.COLOR_BLACK);
				statusLblColor = colors.get(SWT.COLOR_BLACK);
				messageLblColor = colors.get(1007);
				messageLblFont = fonts.get(1002);
				break;				
			default: 
				super.updateColors(state);
		}
		
		connectionPanel.setBackground(bgColor);
	}
	
	/**
	 * Show or hide the message labels depending on fields of the new state.
	 * 
	 * @param newState - New UI state.
	 */
	@Override
	protected void updateMessageLblVisible(PropertyState newState) {
		// Id 10 shows both labels with a fixed hint in the second; id 2 shows only the second
		// label, holding the state's own message; any other id hides the panel.
		if (newState.getId() == 10) {
			// Show the message area with both labels.
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(true);

			messageLbl.setText(newState.getMessage());
			messageLbl2.setText("Attach the device, check the host name or IP address, and make sure development mode is turned on.");
		} else if (newState.getId() == 2) {
			setMessagePanelVisible(true);
			setMessageLblVisible(false);
			setMessageLbl2Visible(true);
			
			messageLbl2.setText(newState.getMessage());
		} else {
			//Hide the message area.
			setMessagePanelVisible(false);
		} 
	}
	
	/**
	 * Show the connection panel unless the new state is ok or unknown.
	 * 
	 * @param newState - New UI state
	 */
	@Override
	protected void updateButtonsVisible(PropertyState newState) {
		// For example, an ok or unknown state hides the address row; every other state shows it.
		setButtonsVisible(!(newState.isOk() || newState.isUnknown()));
	}
	
	protected void updateConnectAsRootPanelVisible(PropertyState newState) {
		// The root panel is offered only for state id 10 on an internal device.
		setConnectAsRootPanelVisible(newState.getId() == 10 && deviceState.isInternal());
	}
	
	

	@Override
	protected void setButtonsVisible(boolean b) {		
		((GridData)connectionPanel.getLayoutData()).exclude = !b;
		connectionPanel.setVisible(b);		
		// Focus moves to the address field whether the panel is being shown or hidden.
		addressTxt.setFocus();
	}
	
	protected void setMessagePanelVisible(boolean b) {
		((GridData)messagePanel.getLayoutData()).exclude = !b;
		messagePanel.setVisible(b);
	}
	
	protected void setButtonEnablement ()
	{
		// Example: address "host" on an internal device with the checkbox ticked and an empty
		// password gives a disabled button; with the checkbox clear it gives an enabled one.
		if (addressTxt.getText().isEmpty()) {
			actionBtn.setEnabled(false);
		} else if (deviceState.isInternal() && connectAsRootChk.getSelection()) {
			actionBtn.setEnabled((!rtasServerTxt.getText().isEmpty()) &&
								 (!rimnetUsernameTxt.getText().isEmpty()) &&
								 (!rimnetPasswordTxt.getText().isEmpty()));
		} else {
			actionBtn.setEnabled(true);
		}	
	}
	
	protected void setConnectAsRootPanelVisible(boolean b) {
		((GridData)connectAsRootPanel.getLayoutData()).exclude = !b;
		// The checkbox is restored from deviceState, and the credential field panel is excluded
		// from layout whenever that stored value is false.
		connectAsRootPanel.setVisible(b);
		
		((GridData)connectAsRootChk.getLayoutData()).exclude = !b;
		
		boolean connectAsRoot = deviceState.getConnectAsRootUser();
		connectAsRootChk.setSelection(connectAsRoot);			
		
		((GridData)connectAsRootFieldPanel.getLayoutData()).exclude = !connectAsRoot;
	}
	
	protected void onActionBtn() {		
		// The four-argument connect is used when the root panel is shown and the checkbox is
		// selected. Otherwise only the address text is passed.
		if (connectAsRootPanel.getVisible() && connectAsRootChk.getSelection()) {
			deviceState.connect(addressTxt.getText(), rtasServerTxt.getText(), rimnetUsernameTxt.getText(), 
					   		    rimnetPasswordTxt.getText());
		} else {
			deviceState.connect(addressTxt.getText());
		}
	}
	
	@Override
	protected void updateEnabled(PropertyState newState) {
		// Disable the fields while updating or when the state is unknown.
		enableFields(!(newState.isUpdating() || newState.isUnknown()));
	}
	
	/**
	 * The button is disabled with the fields. When the fields are enabled, setButtonEnablement
	 * applies the content rules to the button.
	 */
	protected void enableFields(boolean b) {		
		// Disabling sets the button off directly; enabling re-applies setButtonEnablement so an
		// empty address still keeps it off.
		if (b) {
			setButtonEnablement();
		} else {
			actionBtn.setEnabled(false);
		}
		addressTxt.setEnabled(b);
		connectAsRootChk.setEnabled(b);
		rtasServerTxt.setEnabled(b);
		rimnetUsernameTxt.setEnabled(b);
		rimnetPasswordTxt.setEnabled(b);
	}
}
