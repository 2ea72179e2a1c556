/*
 * Shows a warning dialog that tells the user a device lacks debug symbols and asks whether to
 * fetch them. The buttons and the body depend on QNXIdePlugin.isInternalBuild. Internal builds
 * show OK/Cancel plus two radio buttons that choose the network or the device as the source. Other
 * builds show Yes/No and a single question. After the dialog closes, the caller reads the choice
 * through isDownloadFromNetwork.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.utils;

import com.alrarix.tools.ide.core.QNXIdePlugin;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class SymbolsMismatchDialog extends MessageDialog {

	/**
	 * Starts true to match the network radio button, which is selected by default. It stays true
	 * in non-internal builds, where no radio buttons exist.
	 */
	boolean downloadFromNetwork = true;

	public SymbolsMismatchDialog(Shell parentShell) {
		// Default button index 0 makes OK or Yes the default button.
		super(parentShell, "Missing Debug Symbols", null,
				"Debug symbols are not installed for this device. You cannot debug or profile without symbols.", 
				MessageDialog.WARNING,
				(QNXIdePlugin.isInternalBuild() ? new String[] { IDialogConstants.OK_LABEL,
						IDialogConstants.CANCEL_LABEL } : new String[] {
						IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }), 0);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogAreaComposite = (Composite) super.createDialogArea(parent);

		Label downloadSymbols = new Label(dialogAreaComposite, SWT.WRAP);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = 2;
		downloadSymbols.setLayoutData(data);

		if (QNXIdePlugin.isInternalBuild()) {

			downloadSymbols.setText("Where would you like to download the symbols from?");

			final Button button1 = new Button(dialogAreaComposite, SWT.RADIO);
			button1.setText("From the Network");
			button1.setSelection(true);
			button1.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// A radio button gets a selection event both when it becomes selected and when
					// it loses its selection, so this check ignores the deselection event.
					if (button1.getSelection()) {
						downloadFromNetwork = true;
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			final Button button2 = new Button(dialogAreaComposite, SWT.RADIO);
			button2.setText("From the Device");
			button2.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Only the newly selected radio button updates the flag; the event from the
					// other button losing its selection changes nothing.
					if (button2.getSelection()) {
						downloadFromNetwork = false;
					}
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		} else {
			downloadSymbols.setText("Do you want to download the symbols from the network?");
		}

		return dialogAreaComposite;
	}

	public boolean isDownloadFromNetwork() {
		return downloadFromNetwork;
	}

}
