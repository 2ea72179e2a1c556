/*
 * Builds and updates a help-enabled section that reports a device's API level status and offers
 * one action for it. createContents lays out a three-column grid with title and status labels, a
 * message panel holding two wrapping labels and a preference link, and a button row with an action
 * label and button. It then adds a progress bar panel and calls onStateChange(32) so the widgets
 * reflect the current state at once. Each state change with bit 0x20 in its delta reads the API
 * level state and action from deviceState. The overridden colour and visibility hooks act on state
 * id 10 and on the updating and ignored flags. The button runs whichever action the last state
 * change stored.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.PropertyState;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class ApiLevelSection extends SectionWithHelp {
	
	/**
	 * Title takes one cell and status spans COLUMNS - 1 = 2, filling the first row; the message
	 * and button panels span all 3.
	 */
	private static final int COLUMNS = 3;
	protected Composite messagePanel;
	protected Composite buttonPanel; 
	protected Label changeApiLbl;
	protected Button actionBtn;
	/**
	 * Replaced on every handleStateChange and used by onActionBtn, so it stays null until the
	 * first state change; the onStateChange(32) call at the end of createContents sets it.
	 */
	protected IDeviceState.IAction action;
	protected String messageLblText = "";
	
	private Link prefLink;
	
	public ApiLevelSection(DevicePropertiesPanel devicePropertiesPanel, 
			IDeviceState devicePropertiesState) {
		super(devicePropertiesPanel, devicePropertiesState);
	}
	
	@Override
	protected void createContents() {	
		// Widgets below are added to contentPanel in creation order, so their order here is their
		// order in the grid.
		super.createContents(COLUMNS, "com.alrarix.tools.ide.bbt.ui.api_level_help");
		
		titleLbl = new Label(contentPanel, SWT.NONE);
		titleLbl.setFont(fonts.get(1000));
		titleLbl.setText("API Level: ");
		titleLbl.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		
		statusLbl = new Label(contentPanel, SWT.NONE);
		statusLbl.setFont(fonts.get(1000));
		statusLbl.setText("Unknown");
		statusLbl.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, true, false, COLUMNS - 1, 1));
		
		// Message;
		messagePanel = new Composite(contentPanel, SWT.NONE);
		messagePanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 5;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		// One column with no outer margins except 5 pixels on top, so the labels stack under the
		// title row.
		messagePanel.setLayout(gl);
		
		messageLbl = new Label(messagePanel, SWT.WRAP);
		messageLbl.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		messageLbl.setFont(fonts.get(1002));
		
		messageLbl2 = new Label(messagePanel, SWT.WRAP);
		messageLbl2.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		
		prefLink = new Link(messagePanel, SWT.WRAP);
		prefLink.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS - 2, 1));

		// A click on the link opens the preference dialog on the page named below.
		prefLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				Shell shell = prefLink.getShell();
				String page_name = "com.alrarix.ide.bbt.target.ui.preferences.BBTTargetPreferencePage";
				String[] displayedIDs = new String[]{ "com.alrarix.ide.bbt.target.ui.preferences.BBTTargetPreferencePage" };

				// Passing the same id as the only displayed id limits the dialog tree to that one
				// page.
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(shell, page_name, displayedIDs, null);
				dlg.open();
			}
		});

		buttonPanel = new Composite(contentPanel, SWT.NONE);
		// Two columns: the action label on the left and the button on the right.
		gl = new GridLayout(2,false);
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonPanel.setLayout(gl);
		buttonPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false, COLUMNS, 1));
		buttonPanel.setBackground(colors.get(1005));
		
		changeApiLbl = new Label(buttonPanel, SWT.NONE);
		changeApiLbl.setText("Downgrade the project API level");
		changeApiLbl.setForeground(colors.get(SWT.COLOR_BLACK));
		changeApiLbl.setBackground(colors.get(1005));
		changeApiLbl.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false));
		
		actionBtn = new Button(buttonPanel, SWT.PUSH);
		// Grabbing horizontal space with right alignment pushes the 120-pixel button to the far
		// edge of the row.
		GridData gd = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
		gd.widthHint = 120;
		actionBtn.setLayoutData(gd);
		actionBtn.setText("Yes");
		actionBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e){
				onActionBtn();
				}
			});
		
		// After this panel exists, onStateChange(32) passes the 0x20 bit test (32 & 0x20 = 32), so
		// the initial state and action are loaded.
		createProgressBarPanel();
		
		// Set initial state of the UI
		onStateChange(32);
	}
	
	@Override
	protected DeviceStatusType getStatusType() {
		return DeviceStatusType.API_LEVEL;
	}
	
	@Override
	protected void onStateChange(int delta) {
		// Only deltas with bit 0x20 set concern this section; for example, a delta of 2 returns
		// here and a delta of 32 continues.
		if ((delta & 0x20) == 0) {
			return;	// Abort, nothing to do
		}
		
		PropertyState newState = deviceState.getAPILevelState();

		BBTUIPlugin.trace("APILevelSection, onStateChange:" + newState);
		
		handleStateChange(newState);
	}
	
	@Override
	protected void handleStateChange(PropertyState newState) {
		// The action and texts are refreshed before the superclass handles the state, so the label
		// and any later button click use the current action.
		action = deviceState.getAPILevelAction();
		changeApiLbl.setText(action.getLabel());
		prefLink.setText(newState.getMessage2());
		super.handleStateChange(newState);
	}
	
	/**
	 * Set the background color, outline color, title label color, status color, message label color, and 
	 * message label font. This method tests the state id for specific values. When a match is found the 
	 * colors are set and the fonts are used. If no match is found the default set of color and fonts is 
	 * used.
	 * @param newState
	 */
	@Override
	protected void updateColors(PropertyState newState) {
		// Set new state
		switch(newState.getId()) {				
			// State id 10 gets its own colours and font; any other id falls back to the superclass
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
				super.updateColors(newState);
		}
		
		// Applied after either branch because the message panel and link are this section's own
		// widgets.
		messagePanel.setBackground(bgColor);
		prefLink.setBackground(bgColor);
	}
	
	/**
	 * Show or hide the message labels and the preference link depending on fields of the new state.
	 * 
	 * @param newState - New UI state.
	 */
	@Override
	protected void updateMessageLblVisible(PropertyState newState) {
		// Checks run in order: updating wins over ignored, and ignored wins over id 10; only the
		// ignored case shows the preference link.
		if (newState.isUpdating()) {
			// Show the message area while updating.
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(false);
			setLinkLblVisible(false);
		} else if (newState.isIgnored()) {
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(false);
			setLinkLblVisible(true);
		} else if (newState.getId() == 10) {
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(true);
			setLinkLblVisible(false);
		} else {
			//Hide the message area.
			setMessagePanelVisible(false);
		}
	}
	
	/**
	 * Setting exclude as well as hiding removes the panel from the grid, so it leaves no empty gap
	 * when invisible.
	 */
	private void setMessagePanelVisible(boolean b) {
		((GridData)messagePanel.getLayoutData()).exclude = !b;
		messagePanel.setVisible(b);
	}
	
	private void setLinkLblVisible(boolean b) {
		((GridData)prefLink.getLayoutData()).exclude = !b;
		prefLink.setVisible(b);
	}
	
	/**
	 * Set the visibility of the action button according to the state.
	 * 
	 * @param newState - New UI state
	 */
	@Override
	protected void updateButtonsVisible(PropertyState newState) {
		// The action row appears only for state id 10.
		setInstallButtonVisible(newState.getId() == 10);
	}
	
	/**
	 * Button and its label are shown or hidden together so the row never shows one without the
	 * other.
	 */
	private void setInstallButtonVisible(boolean b) {
		((GridData)actionBtn.getLayoutData()).exclude = !b;
		actionBtn.setVisible(b);	
		
		((GridData)changeApiLbl.getLayoutData()).exclude = !b;
		changeApiLbl.setVisible(b);
	}
	
	private void onActionBtn() {		
		// When the action cancels the launch, the parent dialog is cancelled; otherwise the
		// progress bar is reset. In both cases action.run follows.
		if (action.cancelLaunch()) {
			((DevicePropertiesPanel)getParent()).cancelDialog();
		} else {
			resetProgressBar();
		}
		action.run();
	}
}
