/*
 * Shows a radio-button choice between C++ and C for the new-project wizard and moves it to and
 * from the model's LANGUAGE entry. createControl must run before initFrom or applyTo, since both
 * read the buttons it creates, and disposeControl nulls them again.
 */
package com.alrarix.tools.ide.bbt.internal.ui.project;

import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.project.ui.model.IProjectWizardPanel;
import com.alrarix.tools.model.AnnotationModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class LanguageSelector implements IProjectWizardPanel {

	private Group panel;
	private Button cRadioButton;
	private Button cppRadioButton;

	@Override
	public void createControl(Composite parent, IWizardFeedback feedback) {
		this.panel = new Group(parent,SWT.NONE);
		RowLayout layout = new RowLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 10;
		panel.setLayout(layout);
		panel.setText("Language");
		// Both buttons share the group, so SWT makes them mutually exclusive; C++ is added first
		// and so shows first.
		cppRadioButton = new Button(panel, SWT.RADIO);
		cppRadioButton.setText(Language.CPP.displayName());
		cRadioButton = new Button(panel, SWT.RADIO);
		cRadioButton.setText(Language.C.displayName());
	}

	@Override
	public Control getControl() {
		return this.panel;
	}

	@Override
	public void disposeControl() {
		this.panel.dispose();
		this.panel = null;
		this.cRadioButton = null;
		this.cppRadioButton = null;
	}

	@Override
	public void validate(IWizardFeedback feedback) {
		// do nothing
		
	}

	@Override
	public void initFrom(AnnotationModel model) {
		// Only an explicit C selects the C button; null or any other language falls back to C++,
		// so one button ends up checked.
		Language language = model.get(BlackBerryProjectGenerator.LANGUAGE);
		if(language != null) {
			if(language.equals(Language.C)) {
				cRadioButton.setSelection(true);
			} else {
				cppRadioButton.setSelection(true);
			}
		} else {
			cppRadioButton.setSelection(true);
		}
	}

	@Override
	public void applyTo(AnnotationModel model) {
		// Anything other than a checked C button is written as C++.
		if(cRadioButton.getSelection()) {
			model.set(BlackBerryProjectGenerator.LANGUAGE, Language.C);
		} else {
			model.set(BlackBerryProjectGenerator.LANGUAGE, Language.CPP);
		}
	}

}
