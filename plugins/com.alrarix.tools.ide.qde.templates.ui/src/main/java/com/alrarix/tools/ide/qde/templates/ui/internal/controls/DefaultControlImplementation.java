/*
 * Base class for the wrappers that tie one template attribute to one SWT widget on a
 * DefaultTemplateWizardPage. createControl picks the subclass from the attribute's control type,
 * and each subclass builds its widget in its constructor and calls updateState on edits.
 * updateState clears the cached validation result and asks the page to update. The page then calls
 * checkEnable with the current attribute map and calls isValid for enabled controls, which runs
 * the attribute's validation rules once and caches the outcome until the next edit.
 */
package com.alrarix.tools.ide.qde.templates.ui.internal.controls;

import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.ui.internal.DefaultTemplateWizardPage;
import com.alrarix.tools.ide.qde.templates.ui.internal.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.Map;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class DefaultControlImplementation {
	protected ITemplateWizardAttribute attribute;
	protected ITemplateWizardAttribute parentAttribute;
	protected Composite parent;
	protected Control control;
	/**
	 * Message from the last failed rule; it is empty after a run in which no rule failed.
	 */
	protected String errorMessage = ""; //$NON-NLS-1$
	protected DefaultTemplateWizardPage page;
		
	/**
	 * True while bIsValid holds the result for the widget's current content; updateState resets
	 * it.
	 */
	protected boolean bValidationDone = false;
	protected boolean bIsValid = true;
	protected boolean bEnabled = true;
	
	protected DefaultControlImplementation(DefaultTemplateWizardPage page, Composite parent, 
			ITemplateWizardAttribute attribute, ITemplateWizardAttribute parentAttribute) {
		super();
		
		this.attribute = attribute;
		this.page = page;
		this.parent = parent;
		this.parentAttribute = parentAttribute;
	}

	/**
	 * The text, checkbox and combo types return a wrapper; separator and placeholder only add
	 * widgets to the parent and return null, as does any other type.
	 */
	public static DefaultControlImplementation createControl(DefaultTemplateWizardPage page, Composite parent, 
			ITemplateWizardAttribute attribute, ITemplateWizardAttribute parentAttribute) {
		DefaultControlImplementation cntrl = null;
		String controlType = attribute.getControlType();
		
		if ("text".equals(controlType)) { //$NON-NLS-1$
			cntrl = new DefaultTextControl(page, parent, attribute, parentAttribute);
		}
		else if ("checkbox".equals(controlType)) { //$NON-NLS-1$
			cntrl = new DefaultCheckControl(page, parent, attribute, parentAttribute);
		}
		else if ("combo".equals(controlType)) { //$NON-NLS-1$
			cntrl = new DefaultComboControl(page, parent, attribute, parentAttribute);
		}
		else if ("separator".equals(controlType)) { //$NON-NLS-1$
			// A separator spans every column of the parent's grid, so the parent must use a
			// GridLayout.
			int nColumns = ((GridLayout)parent.getLayout()).numColumns;
			ControlFactory.createSeparator(parent, nColumns);
		}
		else if ("placeholder".equals(controlType)) { //$NON-NLS-1$
			ControlFactory.insertSpace( parent, attribute.getColumns(), 5);
		}
		
		return cntrl;
	}

	public abstract void setValue(String value);
	
	public abstract String getValue();
	
	public String getAttributeName() {
		return attribute.getAttributeName();
	}
	
	/**
	 * Puts the label in front of the message, so the label "Name" and the message m give "Name:
	 * m".
	 */
	public String getErrorMessage(){
		return new StringBuffer(String.valueOf(attribute.getAttributeLabel()))
							.append(": ").append(errorMessage).toString(); //$NON-NLS-1$
	}
	
	public void dispose() {
	}

	public boolean getEnabled(){
		return bEnabled;
	}
	
	/**
	 * A cached call returns the stored result with the errorMessage left from the run that
	 * produced it. Both paths push errorMessage to the page, and it is empty when every rule
	 * passed.
	 */
	public boolean isValid(){
		String value = getValue();
		
		boolean ret = true;

		if( bValidationDone ){
			ret = bIsValid;
		} else {
			errorMessage = ""; //$NON-NLS-1$
			// The loop stops at the first failing rule, so errorMessage describes that rule; rule
			// names not listed here are ignored.
			for (int i=0; ret && i<attribute.getValidationTypes().length; ++i) {
				String validationType = attribute.getValidationTypes()[i];

				//--------------------------------------
				// Check validation rule
				//--------------------------------------
				if ("not_empty".equals(validationType)) { //$NON-NLS-1$
					if (!isNotEmpty(value)) {
						ret = false;
					}
				}
				else if ("project_name".equals(validationType)) { //$NON-NLS-1$
					if (!isValidProjectName(value)) {
						ret = false;
					}
				}
				else if ("new_project_name".equals(validationType)) { //$NON-NLS-1$
					if (!isValidNewProjectName(value)) {
						ret = false;
					}
				}
				else if ("file_name".equals(validationType)) { //$NON-NLS-1$
					if (!isValidFileName(value)) {
						ret = false;
					}
				}
				else if ("new_file_name".equals(validationType)) { //$NON-NLS-1$
					if (!isValidNewFileName(value)) {
						ret = false;
					}
				}
				else if ("valid_name".equals(validationType)) { //$NON-NLS-1$
					if (!isValidName(value)) {
						ret = false;
					}
				}
				else if ("valid_number".equals(validationType)) { //$NON-NLS-1$
					if (!isValidNumber(value)) {
						ret = false;
					}
				}
			}
			bValidationDone = true;	// validation has been done!
		}
		
		page.setErrorMessage(errorMessage);
		bIsValid = ret;

		return ret;
	}
	
	/**
	 * Must be called on every edit, otherwise isValid returns the result cached for older content.
	 */
	public void updateState(){
		bValidationDone = false;
		page.update();
	}
	
	/**
	 * The parent attribute's condition is checked first, and if it disables the control the
	 * attribute's own condition is not evaluated; with no conditions at all the control is
	 * enabled.
	 */
	public void checkEnable(Map attributes){
		bEnabled = true;
		
		// Check parent's condition first
		if( parentAttribute != null ){
			ITemplateCondition condition = parentAttribute.getEnableCondition();
			if( condition != null ){
				bEnabled = condition.execute(attributes);
			}
		}
		
		if( bEnabled ){
			ITemplateCondition condition = attribute.getEnableCondition();
			if( condition != null ){
				bEnabled = condition.execute(attributes);
			}
		}
		
		control.setEnabled(bEnabled);
	}

	public boolean setFocus() {
		if (control != null) {
			return control.setFocus();
		}
		
		return false;
	}

	private boolean isNotEmpty(String value) {
		if (value == null || value.length() == 0) {
			errorMessage = Messages.getString("DefaultControlImplementation.err_empty"); //$NON-NLS-1$
			return false;
	   	}
	   	return true;
	}

	/**
	 * This check and the other project and file checks reject only null or empty values, each with
	 * its own message key.
	 */
	private boolean isValidProjectName(String value) {
		if (value == null || value.length() == 0) {
			errorMessage = Messages.getString("DefaultControlImplementation.err_proj_not_exists"); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private boolean isValidNewProjectName(String value) {
		if (value == null || value.length() == 0) {
			errorMessage = Messages.getString("DefaultControlImplementation.err_wrong_proj"); //$NON-NLS-1$
			return false;
        }
        return true;
	}

	private boolean isValidFileName(String value) {
		if (value == null || value.length() == 0) {
			errorMessage = Messages.getString("DefaultControlImplementation.err_file_not_exists"); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private boolean isValidNewFileName(String value) {
		if (value == null || value.length() == 0) {
			errorMessage = Messages.getString("DefaultControlImplementation.err_wrong_file"); //$NON-NLS-1$
			return false;
       }
       return true;
	}

	/**
	 * Accepts a Java identifier: for "a1", 'a' passes as a start character and '1' as a part
	 * character, while "1a" fails at its first character and the empty string fails.
	 */
	private boolean isValidName(String value) {
		boolean bValid = true;
		
		if (value.length() == 0) {
			bValid = false;
		} else {
			// check name
			if (Character.isJavaIdentifierStart(value.charAt(0))) {
				for (int i=1; i<value.length(); ++i) {
					if (!Character.isJavaIdentifierPart(value.charAt(i))) {
						bValid = false;
						break;
					}
				}
			} else {
				// start is not valid
				bValid = false;
			}
		}
		
		if (!bValid) {
			errorMessage = Messages.getString("DefaultControlImplementation.err_name"); //$NON-NLS-1$
		}
		
		return bValid;
	}

	/**
	 * Accepts any value that Integer.parseInt takes, such as "-12"; "1.5", the empty string and
	 * values beyond the int range fail, and null fails too because parseInt throws
	 * NumberFormatException for it.
	 */
	private boolean isValidNumber(String value) {
		
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException e) {
			 errorMessage = Messages.getString("DefaultControlImplementation.err_number"); //$NON-NLS-1$
			 return false;
		}
		
		return true;
	}
}
