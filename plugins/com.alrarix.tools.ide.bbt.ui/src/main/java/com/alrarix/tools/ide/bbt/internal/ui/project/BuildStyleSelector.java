/*
 * Radio-button panel that lets the user choose a Managed or a Makefile build. initFrom checks
 * Makefile only when the model's BUILD_STYLE is MAKEFILE and checks Managed otherwise. applyTo
 * writes one of the two values back, so BUILD_STYLE is never null after it runs. createControl
 * must run before both, and disposeControl clears the widget fields.
 */
package com.alrarix.tools.ide.bbt.internal.ui.project;

import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.project.ui.model.IProjectWizardPanel;
import com.alrarix.tools.model.AnnotationModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class BuildStyleSelector implements IProjectWizardPanel {

	private Group panel;
	private Button makefileRadioButton;
	private Button managedRadioButton;

	@Override
    public void createControl(Composite parent, IWizardFeedback feedback) {
		panel = new Group(parent, SWT.NONE);

		RowLayout layout = new RowLayout();
		layout.marginHeight= 5;
		layout.marginWidth= 5;
		layout.spacing = 10;
		panel.setLayout(layout);
		panel.setText("Build"); //$NON-NLS-1$

		managedRadioButton = new Button(panel, SWT.RADIO);
		managedRadioButton.setText("Managed"); //$NON-NLS-1$

		makefileRadioButton = new Button(panel, SWT.RADIO);
		makefileRadioButton.setText("Makefile"); //$NON-NLS-1$
	}

	@Override
    public Control getControl() {
		return panel;
	}

	@Override
    public void disposeControl() {
		panel.dispose();
		// The fields are set to null after disposal, so any later initFrom or applyTo fails until
		// createControl runs again.
		panel = null;
		makefileRadioButton = null;
		managedRadioButton = null;
	}

	@Override
    public void validate(IWizardFeedback feedback) {}

	@Override
    public void initFrom( AnnotationModel model) {
		BuildStyle style = model.get( BlackBerryProjectGenerator.BUILD_STYLE);
		// A null style or any value other than MAKEFILE selects Managed. For example, a new model
		// with no BUILD_STYLE yet starts on Managed.
		if (style != null && style.equals(BuildStyle.MAKEFILE))
			makefileRadioButton.setSelection(true);
		else
			managedRadioButton.setSelection(true);
	}

	@Override
    public void applyTo( AnnotationModel model) {
		// Only a checked Makefile button writes MAKEFILE. Any other state, including neither
		// button checked, writes MANAGED.
		if (makefileRadioButton.getSelection())
			model.set( BlackBerryProjectGenerator.BUILD_STYLE, BuildStyle.MAKEFILE);
		else
		    model.set( BlackBerryProjectGenerator.BUILD_STYLE, BuildStyle.MANAGED);
	}

}
