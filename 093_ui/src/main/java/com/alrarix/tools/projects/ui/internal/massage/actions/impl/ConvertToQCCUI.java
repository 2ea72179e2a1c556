/*
 * Offers a single checkbox, checked by default, that decides whether this step runs. collectAction
 * wraps the project in a ConvertToQCC action, and isEnabled reports the checkbox state.
 */
package com.alrarix.tools.projects.ui.internal.massage.actions.impl;

import com.alrarix.tools.projects.core.internal.massage.actions.impl.ConvertToQCC;
import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.ui.massage.actions.AbstractMassageActionUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ConvertToQCCUI extends AbstractMassageActionUI {
	private Button enabled;

	@Override
	public void createComposite(Composite parent) {
		this.enabled = new Button(parent, SWT.CHECK);
		this.enabled.setText("Convert to C project using QCC toolchain");
		this.enabled.setSelection(true);
		this.enabled.setSelection(true);
	}

	@Override
	public IMassageAction collectAction() {
		return new ConvertToQCC(getProject());
	}

	@Override
	public boolean isEnabled() {
		// Before createComposite has built the box, or after the dialog's widgets are disposed,
		// there is nothing to read, so the step counts as disabled.
		if (this.enabled != null && !this.enabled.isDisposed()) {
			return this.enabled.getSelection();
		}
		return false;
	}
}
