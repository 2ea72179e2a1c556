/*
 * Shows a device's debug-token state in a help-enabled section and lets the user create or import
 * a token. createContents lays out a title/status row, two wrapping message labels and two
 * label-plus-button rows in a three-column grid, then calls onStateChange(16) to apply the current
 * state. onStateChange reacts only to deltas carrying bit 0x10: it fetches the debug-token state
 * and hands it to handleStateChange. The overridden hooks choose colors per state id, show the
 * message label for ids 2, 10 and 11, and show the create and import rows for ids 10 and 11; both
 * buttons delegate to the device state.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.PropertyState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DebugTokenSection extends SectionWithHelp {
	
	protected static final int COLUMNS = 3;

	protected Label createLbl;
	protected Label importLbl;
	
	protected Composite signingComp;
	protected Composite debugTokenComp;
	
	protected Button createBtn;
	protected Button importBtn;
	
	

	public DebugTokenSection(DevicePropertiesPanel parent, IDeviceState deviceState) {
		super(parent, deviceState);
	}
	
	@Override
	protected void createContents() {
		super.createContents(COLUMNS, "com.alrarix.tools.ide.bbt.ui.debug_token_help");
		
		// create title label  
		titleLbl = new Label (contentPanel, SWT.NONE);
		titleLbl.setFont(fonts.get(1000));
		titleLbl.setText("Debug Token: ");
		titleLbl.setLayoutData(new GridData(0, SWT.CENTER, false, false));
		
		// create status label
		statusLbl = new Label (contentPanel, SWT.NONE);
		statusLbl.setFont(fonts.get(1000));
		statusLbl.setText("Unknown");
		statusLbl.setForeground(colors.get(1006));
		statusLbl.setLayoutData(new GridData(0, SWT.CENTER, true, false, COLUMNS-1, 1));
		
		messageLbl = new Label (contentPanel, SWT.WRAP);
		GridData gd = new GridData(SWT.FILL, 0, true, false, columns, 1);
		messageLbl.setLayoutData(gd);
		messageLbl.setText("A debug token is required to install code on this device.");
		messageLbl.setForeground(colors.get(1007));
		messageLbl.setBackground(colors.get(1005));
		messageLbl.setFont(fonts.get(1002));
		
		messageLbl2 = new Label (contentPanel, SWT.WRAP);
		gd = new GridData(SWT.FILL, 0, true, false, columns, 1);
		messageLbl2.setLayoutData(gd);
		messageLbl2.setBackground(colors.get(1005));
		messageLbl2.setForeground(colors.get(2));
		
		// These four widgets get no layout data here; setButtonsVisible assigns it each time it is
		// called.
		createLbl = new Label (contentPanel, SWT.NONE);
		createLbl.setText("Create a new debug token");
		createLbl.setForeground(colors.get(2));
		createLbl.setBackground(colors.get(1005));
		
		createBtn = new Button (contentPanel, SWT.PUSH);
		createBtn.setText("Create...");
		createBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onCreateBtn();
			}
		});
		
		importLbl = new Label (contentPanel, SWT.NONE);
		importLbl.setText("Import an existing debug token");
		importLbl.setForeground(colors.get(2));
		importLbl.setBackground(colors.get(1005));
		
		importBtn = new Button (contentPanel, SWT.PUSH);
		importBtn.setText("Import...");
		importBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onImportBtn();
			}
		});
		
		createProgressBarPanel ();
		
		// set initial button state
		onStateChange(16);
	}
	
	@Override
	protected DeviceStatusType getStatusType() {
		return DeviceStatusType.DEBUG_TOKEN;
	}
	
	@Override
	protected void onStateChange(int delta) {
		// 16 equals 0x10, so the initial call from createContents passes; a delta carrying only
		// 0x40 is ignored here.
		if ((delta & 0x10) == 0) {
			return;
		}
		PropertyState state = deviceState.getDebugTokenState(); 
		BBTUIPlugin.trace("DebugTokenSection, onStateChange:" + state);
		handleStateChange(state);
	}
	
	@Override
	protected void setButtonsVisible(boolean visible) {
		// Each row is a label spanning 2 columns plus a button in 1, filling the 3 COLUMNS of the
		// grid. Fresh GridData with exclude set from visible is built on every call, so hidden
		// rows drop out of the layout instead of leaving blank space.
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd.widthHint = 120;
		gd.exclude = !visible;
		createLbl.setLayoutData(gd);
		createLbl.setVisible(visible);
		
		gd = new GridData(16777224, SWT.CENTER, false, false);
		gd.widthHint = 120;
		gd.exclude = !visible;
		createBtn.setLayoutData(gd);
		createBtn.setVisible(visible);
		
		gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd.widthHint = 120;
		gd.exclude = !visible;
		importLbl.setLayoutData(gd);
		importLbl.setVisible(visible);
		
		gd = new GridData(16777224, SWT.CENTER, false, false);
		gd.widthHint = 120;
		gd.exclude = !visible;
		importBtn.setLayoutData(gd);
		importBtn.setVisible(visible);
	}
	
	@Override
	protected void updateColors(PropertyState state) {
		switch(state.getId()) {
		// Ids 10 and 11 share one palette, id 3 differs in background, outline and status color,
		// and any other id uses the superclass colors.
		case 3:
			bgColor = colors.get(1003);
			outlineColor = colors.get(1001);
			titleLblColor = colors.get(2);
			statusLblColor = colors.get(1006);
			messageLblColor = colors.get(1007);
			messageLblFont = fonts.get(1002);
			break;
			
		case 10:
			bgColor = colors.get(1005);
			outlineColor = colors.get(1007);
			titleLblColor = colors.get(2);
			statusLblColor = colors.get(2);
			messageLblColor = colors.get(1007);
			messageLblFont = fonts.get(1002);
			break;
			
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
			break;
		}
	}
	
	@Override
	protected void updateMessageLblVisible(PropertyState state) {
		// Id 2 shows the message label without the create and import rows, while 10 and 11 show
		// both; the second message label is hidden for every id.
		setMessageLblVisible(
				state.getId() == 2 ||
				state.getId() == 10 ||
				state.getId() == 11);
		setMessageLbl2Visible(false);
	}
	
	@Override
	protected void updateButtonsVisible(PropertyState state) {
		setButtonsVisible(
				state.getId() == 10 ||
				state.getId() == 11);
	}
	
	private void onCreateBtn() {
		// Only creation resets the progress bar first; import calls the device state directly.
		resetProgressBar ();
		deviceState.createDebugToken();
	}
	
	private void onImportBtn() {
		deviceState.importDebugToken();
	}
}
