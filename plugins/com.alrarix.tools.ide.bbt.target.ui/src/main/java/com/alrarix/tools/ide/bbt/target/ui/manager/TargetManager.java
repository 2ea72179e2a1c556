/*
 * Builds the non-blocking, application-modal device manager dialog with two tabs, devices and
 * simulators, and a single Close button. Callers may pick the starting tab with setEntryPoint
 * before the dialog's contents are created. Closing through the button asks each tab in turn
 * whether it may close.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.utils.ui.jface.TabbedDialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TargetManager extends TabbedDialog {

	public enum EntryPoint {
		SIMULATOR_LIST, DEVICE_LIST
	};

	/**
	 * Read only in createContents, so setEntryPoint has effect only if called before the dialog is
	 * opened.
	 */
	private EntryPoint entryPoint = EntryPoint.DEVICE_LIST;

	private final DeviceTab deviceTabPage;

	private final SimulatorTab simulatorTabPage;

	public TargetManager(Shell shell) {
		super(shell);

		this.setHelpAvailable(false);

		this.deviceTabPage = new DeviceTab();
		addPage(this.deviceTabPage);

		this.simulatorTabPage = new SimulatorTab();
		addPage(this.simulatorTabPage);

		// setBlockOnOpen(false) makes open() return right away instead of running an event loop
		// until the dialog closes.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.MAX | SWT.MIN | SWT.APPLICATION_MODAL);
		setBlockOnOpen(false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		Display display = Display.getDefault();
		Rectangle rect = display.getBounds();
		// The size is capped at 1000 by 600 and shrinks to the display on smaller screens: a
		// 1280x1024 display gets 1000x600, an 800x480 one gets 800x480.
		newShell.setSize(Math.min(rect.width, 1000), Math.min(rect.height, 600));
		newShell.setText("Device Manager");
		super.configureShell(newShell);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);

		control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// Runs after super.createContents, so both tab pages already exist when one is selected.
		switch (this.entryPoint) {

		case SIMULATOR_LIST:
			this.setSelection(this.simulatorTabPage);
			break;
		case DEVICE_LIST:
			this.setSelection(this.deviceTabPage);
			break;
		default:
		}

		return control;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The only button uses OK_ID, so pressing Close goes through okPressed and its per-tab
		// checks.
		createButton(parent, IDialogConstants.OK_ID, Messages.TargetManager_Close, true);
	}

	/**
	 * Set whether the manager will open to the Simulator's page or the device page.
	 * @param entryPoint The page to open to.
	 * @see EntryPoint
	 */

	public void setEntryPoint(EntryPoint entryPoint) {
		this.entryPoint = entryPoint;
	}

	@Override
	protected void okPressed() {
		// Either tab can veto the close; the device tab is asked first, and a veto leaves the
		// dialog open.
		if (!this.deviceTabPage.isOkToClose()) {
			return;
		}

		if (!this.simulatorTabPage.isOkToClose()) {
			return;
		}

		super.okPressed();
	}

}
