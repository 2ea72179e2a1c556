/*
 * Dialog that edits two launch settings: a signal number from a fixed list and a suspend-threads
 * flag. The constructor takes the starting values and createDialogArea shows them. okPressed
 * copies the widget state back into the fields, which the getters return after the dialog closes.
 * On cancel the fields keep their starting values.
 */
package com.alrarix.tools.ide.coverage.internal.ui.launch;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Advanced options of the coverage launch tool: the signal that makes the target process write
 * its coverage data, and whether its threads are suspended meanwhile.
 */
public class AdvancedCoverageOptions extends Dialog {
	/** Signal numbers offered, -1 meaning the default (SIGUSR2). */
	private static final int[] SIGNALS = { -1, 16, 17, 22 };
	/**
	 * Must stay parallel to SIGNALS, because okPressed uses the combo index to pick from SIGNALS.
	 */
	private static final String[] SIGNAL_NAMES = { "Default (SIGUSR2)", "SIGUSR1", "SIGUSR2", "SIGPOLL" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private int selectedSignal;
	private boolean suspendThreads;
	private Combo signalCombo;
	private Button suspendButton;

	public AdvancedCoverageOptions(int selectedSignal, boolean suspendThreads, Shell parentShell) {
		super(parentShell);
		this.selectedSignal = selectedSignal;
		this.suspendThreads = suspendThreads;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Advanced Code Coverage Options"); //$NON-NLS-1$
	}

	protected Control createDialogArea(Composite parent) {
		Composite comp = (Composite) super.createDialogArea(parent);
		((GridLayout) comp.getLayout()).numColumns = 2;
		new Label(comp, SWT.NONE).setText("Signal to flush coverage data:"); //$NON-NLS-1$
		signalCombo = new Combo(comp, SWT.READ_ONLY);
		signalCombo.setItems(SIGNAL_NAMES);
		// Index 0 is selected first, so a starting signal that is not in the list, such as 5,
		// shows the default entry and becomes -1 on OK. A match such as 17 selects index 2.
		signalCombo.select(0);
		for (int i = 0; i < SIGNALS.length; i++)
			if (SIGNALS[i] == selectedSignal)
				signalCombo.select(i);
		suspendButton = new Button(comp, SWT.CHECK);
		suspendButton.setText("Suspend threads while the data is written"); //$NON-NLS-1$
		suspendButton.setSelection(suspendThreads);
		suspendButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return comp;
	}

	protected void okPressed() {
		// The combo is read-only and always has a selection, so the index is always within
		// SIGNALS.
		selectedSignal = SIGNALS[signalCombo.getSelectionIndex()];
		suspendThreads = suspendButton.getSelection();
		super.okPressed();
	}

	public int getSelectedSignal() {
		return selectedSignal;
	}

	public boolean isSuspendThreads() {
		return suspendThreads;
	}
}
