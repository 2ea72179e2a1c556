/*
 * Shows an attribute as a check box. The box starts checked when the default value is "true" in
 * any letter case, and a filler follows it in the parent grid. Every selection change calls
 * updateState so the page revalidates, and the value is reported as "TRUE" or "FALSE".
 */
package com.alrarix.tools.ide.qde.templates.ui.internal.controls;

import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.ui.internal.DefaultTemplateWizardPage;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DefaultCheckControl extends DefaultControlImplementation {

	public DefaultCheckControl(DefaultTemplateWizardPage page, Composite parent, ITemplateWizardAttribute attribute,
			ITemplateWizardAttribute parentAttribute) {
		super( page, parent, attribute, parentAttribute);

		String labelText;
		
		labelText = attribute.getAttributeLabel();
		
		control = ControlFactory.createCheckBoxEx(parent, labelText, SWT.LEAD);
		if ("true".compareToIgnoreCase(attribute.getDefaultValue()) == 0) { //$NON-NLS-1$
			((Button)control).setSelection(true);
		}
		
		// Adds a filler widget to the parent grid after the box.
		ControlFactory.insertSpace( parent, 1, 5);
		
		((Button)control).addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				updateState();
			}
		});
	}
	
	/**
	 * "true" in any case, including "TRUE", checks the box; anything else clears it.
	 */
	public void setValue(String value) {
		((Button)control).setSelection("true".equalsIgnoreCase(value)); //$NON-NLS-1$
	}

	/**
	 * A disabled box reports "FALSE" whatever its selection, so the attribute map built by the
	 * page holds FALSE for it.
	 */
	public String getValue() {
		if( !getEnabled() ){
			return "FALSE"; //$NON-NLS-1$
		} 
		
		return (((Button)control).getSelection() ? "TRUE" : "FALSE"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * This override returns true in every case, so update never shows an error for a check box.
	 */
	public boolean isValid(){
		boolean ret = true;
		
		// A simple boolean value needs no validation
		
		return ret;
	}
}
