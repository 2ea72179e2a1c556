/*
 * A modal, resizable dialog that hosts a DevicePropertiesPanel for one device and keeps its shell
 * in step with that device's state. createDialogArea builds the panel, queues an initial refresh
 * and registers the dialog as a state listener, which a dispose listener removes again. Each
 * deviceStateChanged call posts a runnable to the UI thread that moves focus, enables Continue
 * Launch when a launch mode is set and the device can launch, and rewrites the shell title. With
 * no launch mode the dialog offers only a Close button.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStateManager;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStatusType;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.resources.Colors;

import java.util.List;

import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DevicePropertiesDialog extends TrayDialog implements IDeviceState.IDeviceStateListener {
	protected Colors colors;
	protected IDeviceState deviceState;
	protected DevicePropertiesPanel devicePropertiesPanel;
	protected static final int BTN_WIDTH = 120;
	protected String title = "Device Properties";
	protected ILaunchMode launchMode;
	protected Button continueBtn;
	protected Button closeBtn;

	public DevicePropertiesDialog(IDeviceState dState, ILaunchMode launchMode) {
		this(dState);
		// A non-null launchMode puts the dialog into launch mode: a single section when there is
		// exactly one error, an extra Continue Launch button, and a Cancel label instead of Close.
		this.launchMode = launchMode;
	}
	
	public DevicePropertiesDialog(IDeviceState deviceState) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
		colors = new Colors(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.deviceState = deviceState;
		deviceState.resetConnectionState();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		DeviceStatusType sectionToShow = null;
		// With a launch mode and exactly one error, only the header and that error's section are
		// shown; zero or several errors, or no launch mode, fall back to the full list of six
		// types.
		if (launchMode != null) {
			List<DeviceStatusType> errors = deviceState.getErrorList(launchMode);
			if (errors.size() == 1) {
				sectionToShow = errors.get(0);
			}
		}
		
		if (sectionToShow != null) {
			devicePropertiesPanel = new DevicePropertiesPanel(parent, SWT.NONE, deviceState, this,
					DeviceStatusType.HEADER,
					sectionToShow);
		}
		else {
			devicePropertiesPanel = new DevicePropertiesPanel(parent, SWT.NONE, deviceState, this,
					DeviceStatusType.HEADER,
					DeviceStatusType.CONNECTION,
					DeviceStatusType.PASSWORD,
					DeviceStatusType.API_LEVEL,
					DeviceStatusType.DEBUG_TOKEN,
					DeviceStatusType.DEBUG_SYMBOLS);
		}
		devicePropertiesPanel.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				deviceState.removeListener(DevicePropertiesDialog.this);
			}
		});
		
		// The refresh is posted with asyncExec, so it runs after JFace has gone on to build the
		// button bar whose buttons it touches; the listener is added only afterwards.
		deviceStateChanged(deviceState, 126);
		setHelpAvailable(false);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.alrarix.tools.ide.bbt.ui.device_properties_dialog_help");
		deviceState.addListener(this);
		return devicePropertiesPanel;
	}
	
	/**
	 * Gives callers outside the class a way to close the dialog as cancelled, since cancelPressed
	 * itself is protected.
	 */
	public void cancelDialog() {
		super.cancelPressed();
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		// cast to GridLayout to set custom verticalSpacing below
		GridLayout gl = (GridLayout)parent.getLayout();
		gl.verticalSpacing = 5;
		
		parent.setBackground(colors.get(1));
		
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, 0, true, false));
		
		final Composite composite = new Composite(parent, SWT.NONE);{
			composite.setBackground(colors.get(1));

			gl = new GridLayout();
			// JFace's createButton adds one column for each button it creates, so starting at 0
			// gives 2 equal columns in launch mode and 1 otherwise.
			gl.numColumns = 0;
			gl.makeColumnsEqualWidth = true;
			gl.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			gl.marginRight = 5;
			gl.marginHeight = 15;
			gl.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
			gl.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			composite.setLayout(gl);
			
			final GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_CENTER);
			composite.setLayoutData(data);
			
			composite.setFont(parent.getFont());
			
			createButtonsForButtonBar(composite);
		}
		
		return composite;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (launchMode != null) {
			// Uses the OK id, so a press goes through okPressed; it starts disabled and is enabled
			// only by deviceStateChanged once canLaunch returns true.
			continueBtn = createButton(parent, OK, "Continue Launch", false);
			continueBtn.setEnabled(false);
		}

		
		// Without a launch mode this is the only button and reads Close; in launch mode it reads
		// Cancel beside Continue Launch, and both labels use the CANCEL id.
		String label = launchMode == null ? IDialogConstants.CLOSE_LABEL : IDialogConstants.CANCEL_LABEL;
		closeBtn = createButton(parent, CANCEL, label, false);
		GridData gd = new GridData();
		gd.widthHint = BTN_WIDTH;
		closeBtn.setLayoutData(gd);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	public void deviceStateChangePending(IDeviceState state) {
	}

	public void deviceStateChanged(IDeviceState state, final int delta) {
		// Listener calls may arrive off the UI thread, so widget work is posted to the display.
		// Because it runs later, the shell may already be disposed, which the first check handles.
		Display.getDefault().asyncExec(new Runnable () {
			public void run() {
				if (getShell() == null || getShell().isDisposed())
					return;
				// Focus goes to the panel if it accepts it, otherwise to the close button; in
				// launch mode Continue Launch then takes focus whenever launching is possible.
				if (!devicePropertiesPanel.offerFocus()) {
					closeBtn.setFocus();
				}
				
				if (launchMode != null) {
					boolean canLaunch = deviceState.canLaunch(launchMode);
					continueBtn.setEnabled(canLaunch);
					// In launch mode the title becomes Launch Problems on the first refresh and
					// stays that way.
					title = "Launch Problems";
					
					if (canLaunch) {
						continueBtn.setFocus();
					}
				}
				
				Shell shell = getShell();
				if (shell != null && !shell.isDisposed()) {
					// The device name is appended only when more than one device is known; with
					// two devices the title reads "Device Properties - " followed by the name, and
					// with one it is the bare title.
					getShell().setText(
							title 
							+ ((DeviceStateManager.getNumberOfDevices() > 1) ? " - " + deviceState.getDeviceName() : ""));
				}
			}
		});
	}
	
}
