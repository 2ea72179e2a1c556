package com.alrarix.tools.ide.project.ui.model;

import com.alrarix.tools.model.AnnotationModel;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A part of the new project wizard page that edits some values of the model. Named by the panel
 * elements of a template in the projectTemplates extension point.
 */
public interface IProjectWizardPanel {

	/**
	 * Where a panel reports what is wrong with its values.
	 */
	public interface IWizardFeedback {

		void clearMessage();

		/**
		 * @param type an IMessageProvider constant
		 */
		void setMessage(String message, int type);
	}

	void createControl(Composite parent, IWizardFeedback feedback);

	Control getControl();

	void disposeControl();

	void validate(IWizardFeedback feedback);

	/**
	 * Shows the model's values in the controls.
	 */
	void initFrom(AnnotationModel model);

	/**
	 * Writes the controls' values into the model.
	 */
	void applyTo(AnnotationModel model);
}
