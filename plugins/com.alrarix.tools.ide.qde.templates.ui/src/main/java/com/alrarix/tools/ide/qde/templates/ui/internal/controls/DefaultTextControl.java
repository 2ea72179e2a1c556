/*
 * Shows an attribute as a text field, optionally preceded by a label and filled with the
 * attribute's default value when there is one. Each modification calls updateState so the page
 * revalidates.
 */
package com.alrarix.tools.ide.qde.templates.ui.internal.controls;

import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.ui.internal.DefaultTemplateWizardPage;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DefaultTextControl extends DefaultControlImplementation {

	public DefaultTextControl(DefaultTemplateWizardPage page, Composite parent, 
			ITemplateWizardAttribute attribute, 
			ITemplateWizardAttribute parentAttribute) {
		super( page, parent, attribute, parentAttribute );

		String labelText;
		String defaultValue;
		int nControlCols;

		defaultValue = attribute.getDefaultValue();
		labelText = attribute.getAttributeLabel();
		// The label uses one of the attribute's columns, and without a label the field spans all
		// of them.
		nControlCols = attribute.getColumns() - 1;
		
		if (labelText.length() > 0) {
			ControlFactory.createLabel(parent, labelText);
		} else {
			nControlCols++;
		}
		
		control = ControlFactory.createTextField(parent);
		((GridData)control.getLayoutData()).horizontalSpan = nControlCols;					
		// The default is set before the modify listener is attached, so setting it does not
		// trigger updateState.
		if (defaultValue != null) {
			setValue(defaultValue);
		}

		((Text)control).addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				updateState();
			}
		});
	}

	public void setValue(String value) {
		((Text)control).setText(value);
	}

	/**
	 * Unlike the check box and the combo, this returns the text even when the control is disabled.
	 */
	public String getValue() {
		return ((Text)control).getText();
	}
}
