package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the debug token state of a target and the debug tokens that apply to it, looking the
 * device up as soon as the dialog opens.
 */
public class TargetDebugTokenDetailsDialog extends Dialog {

	private final TargetDebugTokenDetailsBlock block;

	public TargetDebugTokenDetailsDialog(Shell parentShell, ITarget target, IBlackBerryTabletSDKDescriptor sdk) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		block = new TargetDebugTokenDetailsBlock(target, sdk);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.TargetDebugTokenDetailsBlock_debugTokenInfoGroup);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		block.fillComposite(composite);
		// the lookup runs once the dialog is showing, so its progress is seen
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				block.lookup();
			}
		});
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	public boolean close() {
		block.cancelTasks();
		return super.close();
	}
}
