/*
 * New-target action whose only specific behavior is supplying a NewBBTTargetWizard; the shell and
 * name go to the base action.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.actions;

import com.alrarix.tools.ide.bbt.target.ui.internal.wizards.NewBBTTargetWizard;
import com.alrarix.tools.ide.target.qconn.ui.actions.AbstractNewTargetAction;
import com.alrarix.tools.ide.target.qconn.ui.wizards.AbstractNewTargetWizard;

import org.eclipse.swt.widgets.Shell;

public class NewBBTTargetAction extends AbstractNewTargetAction
{

	public NewBBTTargetAction(Shell shell) {
		this(shell, "");
	}

	public NewBBTTargetAction(Shell shell, String name) {
		super(shell, name);
	}

	/**
	 * Returns a new wizard instance on every call.
	 */
	public AbstractNewTargetWizard getWizard() {
		return new NewBBTTargetWizard();
	}

}
