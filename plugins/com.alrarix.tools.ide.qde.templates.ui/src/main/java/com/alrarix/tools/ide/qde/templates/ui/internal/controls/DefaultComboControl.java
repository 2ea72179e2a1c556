/*
 * Shows an attribute as a selection combo built from the attribute's options list with its default
 * value selected, optionally preceded by a label. Every text change calls updateState so the page
 * revalidates.
 */
package com.alrarix.tools.ide.qde.templates.ui.internal.controls;

import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.ui.internal.DefaultTemplateWizardPage;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class DefaultComboControl extends DefaultControlImplementation {

	public DefaultComboControl(DefaultTemplateWizardPage page, Composite parent, 
			ITemplateWizardAttribute attribute,
			ITemplateWizardAttribute parentAttribute) {
		super( page, parent, attribute, parentAttribute );

		String labelText;
		String defaultValue;
		int nControlCols;

		defaultValue = attribute.getDefaultValue();
		labelText = attribute.getAttributeLabel();
		// The label takes one of the attribute's columns, and without a label the combo takes them
		// all; for example, 3 columns give the label 1 and the combo 2, or the combo 3 when there
		// is no label.
		nControlCols = attribute.getColumns() - 1;

		if (labelText.length() > 0) {
			ControlFactory.createLabel(parent, labelText);
		} else {
			nControlCols++;
		}
		
		control = ControlFactory.createSelectCombo(parent, 
				attribute.getOptionsList(), defaultValue);
		((GridData)control.getLayoutData()).horizontalSpan = nControlCols;

		((Combo)control).addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				updateState();
			}
		});

	}
	
	public void setValue(String value) {
		ControlFactory.selectCombo((Combo)control, value);
	}

	/**
	 * A disabled combo reports an empty string in place of its text.
	 */
	public String getValue() {
		if( !getEnabled() ){
			return ""; //$NON-NLS-1$
		}
		
		return ((Combo)control).getText();
	}
}
