/*
 * Shows a device's debug-symbols state in a help-enabled section and offers an install action when
 * the state id is 10. createContents builds a title/status row, a full-width message panel with
 * two wrapping labels and a preferences link, and a two-column button panel, then applies the
 * current state by calling onStateChange(64). Later notifications also reach onStateChange, which
 * ignores any delta without bit 0x40 and otherwise passes the device's debug-symbols state to
 * handleStateChange. The overridden update hooks pick colors and decide which widgets show for
 * that state, and the Install button runs the action captured from the latest id-10 state.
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
import org.eclipse.ui.dialogs.PreferencesUtil;

public class DebugSymbolsSection extends SectionWithHelp {
	
	protected static final int COLUMNS = 3;

	protected Composite buttonPanel;
	
	protected Label installTokenLbl;
	protected Button installBtn;
	
	/**
	 * Assigned only when a state with id 10 is handled, so it holds the action from the most
	 * recent such state and stays null until one arrives.
	 */
	protected IDeviceState.IAction action;
	
	protected Composite messagePanel;
	private Link prefLink;

	public DebugSymbolsSection(DevicePropertiesPanel parent, IDeviceState deviceState) {
		super(parent, deviceState);
	}
	
	@Override
	protected void createContents() {
		super.createContents(COLUMNS, "com.alrarix.tools.ide.bbt.ui.debug_symbols_help");
		
		// create title label  
		titleLbl = new Label (contentPanel, SWT.NONE);
		titleLbl.setFont(fonts.get(1000));
		titleLbl.setText("Debug Symbols: ");
		titleLbl.setLayoutData(new GridData(0, SWT.CENTER, false, false));
		
		// create status label
		statusLbl = new Label (contentPanel, SWT.NONE);
		statusLbl.setFont(fonts.get(1000));
		statusLbl.setText("Unknown");
		statusLbl.setLayoutData(new GridData(0, SWT.CENTER, true, false, COLUMNS-1, 1));
		
		messagePanel = new Composite(contentPanel, SWT.NONE);
		// Spanning COLUMNS, the message panel takes a full row of the content grid.
		messagePanel.setLayoutData(new GridData(SWT.FILL, 0, true, false, COLUMNS, 1));
		GridLayout gl = new GridLayout();
		gl.verticalSpacing = 5;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		messagePanel.setLayout(gl);
		
		messageLbl = new Label (messagePanel, SWT.WRAP);
		messageLbl.setLayoutData(new GridData(SWT.FILL, 0, true, false, COLUMNS, 1));
		messageLbl.setFont(fonts.get(1002));

		messageLbl2 = new Label (messagePanel, SWT.WRAP);
		messageLbl2.setLayoutData(new GridData(SWT.FILL, 0, true, false, COLUMNS, 1));
		
		// The link text is taken from the state's second message in handleStateChange; selecting
		// it opens the preference dialog with that single page id as the display filter, so only
		// that page is listed.
		prefLink = new Link(messagePanel, SWT.WRAP);
		prefLink.setLayoutData(new GridData(SWT.FILL, 0, true, false, 1, 1));
		prefLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PreferenceDialog dlg = PreferencesUtil.createPreferenceDialogOn(
						prefLink.getShell(), 
						"com.alrarix.ide.bbt.target.ui.preferences.BBTTargetPreferencePage", 
						new String[] {"com.alrarix.ide.bbt.target.ui.preferences.BBTTargetPreferencePage"}, 
						null);
				dlg.open();
			}
		});
		
		buttonPanel = new Composite(contentPanel, SWT.NONE);
		buttonPanel.setLayoutData(new GridData(SWT.FILL, 0, true, false, COLUMNS, 1));
		buttonPanel.setBackground(colors.get(1005));
		// Two columns: the token label grabs the spare width, and the button keeps a 120-pixel
		// width hint beside it on the same row.
		gl = new GridLayout(2, false);
		gl.verticalSpacing = 5;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		gl.marginTop = 5;
		buttonPanel.setLayout(gl);
		
		installTokenLbl = new Label (buttonPanel, SWT.NONE);
		installTokenLbl.setForeground(colors.get(2));
		installTokenLbl.setBackground(colors.get(1005));
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		installTokenLbl.setLayoutData(gd);
		
		installBtn = new Button (buttonPanel, SWT.PUSH);
		gd = new GridData(16777224, SWT.CENTER, false, false);
		gd.widthHint = 120;
		installBtn.setLayoutData(gd);
		installBtn.setText("Install...");
		installBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onInstallBtn();
			}
		});
		
		createProgressBarPanel ();
		
		// set initial button state
		onStateChange(64);
	}
	
	@Override
	protected DeviceStatusType getStatusType() {
		return DeviceStatusType.DEBUG_SYMBOLS;
	}
	
	@Override
	protected void onStateChange(int delta) {
		// 64 equals 0x40, so the call at the end of createContents always passes this check; a
		// delta lacking that bit, such as 0x10 on its own, returns without touching any widget.
		if ((delta & 0x40) == 0) {
			return;
		}
		PropertyState state = deviceState.getDebugSymbolsState(); 
		BBTUIPlugin.trace("DebugSymbolsSection, onStateChange:" + state);
		handleStateChange(state);
	}
	
	@Override
	protected void handleStateChange(PropertyState state) {
		// The action and its label are refreshed only for id 10, the same id for which
		// updateButtonsVisible shows the install row, so the label text and the action the button
		// runs come from the same state.
		if (state.getId() == 10) {
			action = deviceState.getDebugSymbolsAction(state);
			installTokenLbl.setText(action.getLabel());
		}
		prefLink.setText(state.getMessage2());
		
		// The panel and link backgrounds are set after the superclass call, so they take bgColor
		// as it stands once that call returns.
		super.handleStateChange(state);
		
		messagePanel.setBackground(bgColor);
		prefLink.setBackground(bgColor);
	}
	
	@Override
	protected void updateButtonsVisible(PropertyState state) {
		// setButtonsVisible also excludes the row from layout, so states other than 10 leave no
		// empty gap where the install row would be.
		setButtonsVisible(state.getId() == 10);
	}
	
	@Override
	protected void updateMessageLblVisible(PropertyState state) {
		// Updating is tested first, so an updating state that is also ignored or has id 10 takes
		// this branch; only ignored states reveal the preferences link. The last branch hides the
		// whole panel and leaves the children's own visibility flags as they were.
		if (state.isUpdating()) {
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(false);
			setLinkLblVisible(false);
		}
		else if (state.isIgnored()) {
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(false);
			setLinkLblVisible(true);
		}
		else if (state.getId() == 10) {
			setMessagePanelVisible(true);
			setMessageLblVisible(true);
			setMessageLbl2Visible(false);
			setLinkLblVisible(false);
		}
		else {
			setMessagePanelVisible(false);
		}
	}

	@Override
	protected void updateColors(PropertyState state) {
		// Only id 10 gets this section's own palette; every other id falls back to the superclass
		// choice.
		switch(state.getId()) {
		case 10:
			bgColor = colors.get(1005);
			outlineColor = colors.get(1007);
			titleLblColor = colors.get(2);
			statusLblColor = colors.get(2);
			messageLblColor = colors.get(1007);
			messageLblFont = fonts.get(1002);
			break;
			
		default:
			super.updateColors(state);
			break;
		}
	}
	
	@Override
	protected void setButtonsVisible(boolean visible) {
		((GridData)buttonPanel.getLayoutData()).exclude = !visible;
		buttonPanel.setVisible(visible);
	}
	
	private void setLinkLblVisible(boolean visible) {
		((GridData)prefLink.getLayoutData()).exclude = !visible;
		prefLink.setVisible(visible);
	}
	
	private void setMessagePanelVisible(boolean visible) {
		((GridData)messagePanel.getLayoutData()).exclude = !visible;
		messagePanel.setVisible(visible);
	}
	
	private void onInstallBtn() {
		// Clears the progress bar before running the action captured in handleStateChange.
		resetProgressBar ();
		action.run();
	}
}
