/*
 * Holds the settings of one input control on a template wizard page: name, label, control type,
 * default value, column count, combo options, validation types and an enable condition. It is
 * built either through the checked constructor or through the no-arg constructor followed by
 * parse. parse reads the element's attributes and then its <validate> and <condition> children.
 * parse and addValidationType accept only the values listed in isValidControlType and isValidType.
 */
package com.alrarix.tools.ide.qde.templates.core.internal;

import com.alrarix.tools.ide.qde.templates.conditions.TemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.ITemplateCondition;
import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.core.TemplatesCorePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TemplateWizardAttribute implements ITemplateWizardAttribute {

	private String sAttributeName; 					// attribute name
	private String sAttributeLabel= "Label"; 		// attribute label on the page //$NON-NLS-1$
	private String sControlType = "text"; 			// attribute control type //$NON-NLS-1$
	private String sDefaultValue = ""; 				// control default value //$NON-NLS-1$
	/**
	 * parse never sets this; it changes only through setColumns.
	 */
	private int nColumns = 2;						// number of columns to be set up
	private List aValidationTypes;					// list of validation types for the attribute
	private List aOptionsList;						// list of available options for combo box control
	private ITemplateCondition enableCondition;		// condition on which attribute should be enable/disabled

	public TemplateWizardAttribute() {}

	/**
	 * Name and control type must be non-empty or -103 is thrown. An empty label falls back to the
	 * name, e.g. ("port", "", ...) shows "port". The control type is not checked against
	 * isValidControlType here.
	 */
	public TemplateWizardAttribute(String sAttributeName, String sAttributeLabel, ITemplateCondition condition,
			  String sControlType, String sDefaultValue) throws CoreException {
		
		if (sAttributeName == null || sAttributeName.length() == 0
			|| sControlType == null || sControlType.length() == 0)
			throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -103, Messages.getString("TemplateWizardAttribute.wrong_attr_options"), null)); //$NON-NLS-1$
		
		if (sAttributeLabel == null || sAttributeLabel.length() == 0)
			sAttributeLabel = sAttributeName;
		this.sAttributeName = sAttributeName;
		this.sAttributeLabel = sAttributeLabel;
		this.sControlType = sControlType; 
		this.sDefaultValue = sDefaultValue;
	}

	public String getAttributeName() {
		return sAttributeName;
	}
	
	public void setAttributeName(String name) {
		sAttributeName = name;
	}

	public ITemplateCondition getEnableCondition() {
		return enableCondition;
	}
	
	public void setEnableCondition(ITemplateCondition condition) {
		this.enableCondition = condition;
	}

	public String getAttributeLabel() {
		return sAttributeLabel;
	}
	
	public void setAttributeLabel(String label) {
		sAttributeLabel = label;
	}

	public String getControlType() {
		return sControlType;
	}
	
	public void setControlType(String controlType) {
		sControlType = controlType;
	}

	public int getColumns() {
		return nColumns;
	}
	
	public void setColumns( int nColumns) {
		this.nColumns = nColumns;
	}

	/**
	 * Creates the list on first use, so an attribute without options returns an empty array rather
	 * than null.
	 */
	public String [] getOptionsList() {
		if (aOptionsList == null)
			aOptionsList = new ArrayList();
		return (String[])aOptionsList.toArray(new String[aOptionsList.size()]);
	}
	
	/**
	 * Stores the caller's list itself, so later addNewOption calls add to that same list.
	 */
	public void setOptionsList(List options) {
		aOptionsList = options;
	}

	/**
	 * Wrapped in an ArrayList because the Arrays.asList view is fixed-size and addNewOption would
	 * fail on add.
	 */
	public void setOptionsList(String [] options) {
		aOptionsList = new ArrayList(Arrays.asList(options));
	}
	
	/**
	 * Duplicates are ignored, keeping each option once in insertion order.
	 */
	public void addNewOption(String option) {
		if (aOptionsList == null)
			aOptionsList = new ArrayList();
		if (!aOptionsList.contains(option))
			aOptionsList.add(option);
	}

	public String getDefaultValue() {
		return sDefaultValue;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.sDefaultValue = defaultValue; 
	}
	
	public String[] getValidationTypes() {
		if (aValidationTypes == null)
			aValidationTypes = new ArrayList();
		return (String[])aValidationTypes.toArray(new String[aValidationTypes.size()]);
	}
	
	/**
	 * Copied into an ArrayList for the same reason as setOptionsList, since addValidationType adds
	 * to it.
	 */
	public void setValidationList(String [] validationTypes) {
		aValidationTypes = new ArrayList(Arrays.asList(validationTypes));
	}
	
	public void setValidationList(List validationTypes) {
		aValidationTypes = validationTypes;
	}

	/**
	 * Unknown types and repeats are dropped silently: "not_empty" given twice is stored once, and
	 * a type outside isValidType is never stored.
	 */
	public void addValidationType(String newType) {
		if (isValidType(newType)) {
				if (aValidationTypes == null)
					aValidationTypes = new ArrayList();
				if (!aValidationTypes.contains(newType))
					aValidationTypes.add(newType);
		}
	}
	
	public static boolean isValidType(String type) {
		if( "not_empty".equals(type) //$NON-NLS-1$
			|| "project_name".equals(type) //$NON-NLS-1$
			|| "new_project_name".equals(type) //$NON-NLS-1$
			|| "file_name".equals(type) //$NON-NLS-1$
			|| "new_file_name".equals(type) //$NON-NLS-1$
			|| "valid_name".equals(type) //$NON-NLS-1$
			|| "valid_number".equals(type)) //$NON-NLS-1$
			return true;
		
		return false;
	}

	public static boolean isValidControlType(String controlType) {
		if( "text".equals(controlType) //$NON-NLS-1$
		|| "combo".equals(controlType) //$NON-NLS-1$
		|| "checkbox".equals(controlType) //$NON-NLS-1$
		|| "separator".equals(controlType) //$NON-NLS-1$
		|| "placeholder".equals(controlType)) //$NON-NLS-1$
			return true;
		return false;
	}

	/**
	 * Attribute names match case-insensitively and unknown ones are ignored. A control value
	 * outside isValidControlType aborts with -103. Child element names match case-sensitively.
	 */
	protected void parse(Node pageAttribute) throws CoreException {
		NamedNodeMap attributes = pageAttribute.getAttributes();
        for (int i=0; i<attributes.getLength(); i++) {
          Node attribute = attributes.item(i);
          String attributeName = CodeTemplate.getDocNodeName(attribute);
       	  String attributeValue = CodeTemplate.getDocNodeValue(attribute);
          if ("name".equalsIgnoreCase(attributeName)) {//$NON-NLS-1$
          	setAttributeName(attributeValue);
          } else if ("label".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
          	setAttributeLabel(attributeValue);
		  } else if ("control".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
		  	if (isValidControlType(attributeValue))
	          	setControlType(attributeValue);
		  	else
				throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -103,
						attributeValue+Messages.getString("TemplateWizardAttribute.wrong_control_type"), null)); //$NON-NLS-1$ 
          } else if ("options".equalsIgnoreCase(attributeName)) { //$NON-NLS-1$
          	List options = new ArrayList();
            // StringTokenizer skips empty tokens and keeps spaces: "a,,b" gives ["a","b"] and "a,
            // b" gives ["a"," b"].
            StringTokenizer st = new StringTokenizer(attributeValue, ","); //$NON-NLS-1$
            while (st.hasMoreTokens())
            	options.add(st.nextToken());
            setOptionsList(options);
          } else if ("default".equalsIgnoreCase(attributeName)) {//$NON-NLS-1$
        	  setDefaultValue(attributeValue);
          }
        }

      	for (Node pageElement = pageAttribute.getFirstChild(); pageElement != null; pageElement = pageElement.getNextSibling()) {
          String attributeName = CodeTemplate.getDocNodeName(pageElement);
	      // A <validate> without a type attribute is ignored, and unknown types are filtered by
	      // addValidationType.
	      if ("validate".equals(attributeName)) { //$NON-NLS-1$
   	      	NamedNodeMap validateAttrs = pageElement.getAttributes();
   	      	Node typeNode;
   	      		if ((typeNode = validateAttrs.getNamedItem("type")) != null) //$NON-NLS-1$
	   	      		addValidationType(typeNode.getNodeValue());
	      } else if ("condition".equals(attributeName)) { //$NON-NLS-1$
	      	// Each <condition> child must parse to exactly one condition or -103 is thrown; the
	      	// last such child wins.
	      	ITemplateCondition []conditions = TemplateCondition.parse(pageElement);
	      	if (conditions == null || conditions.length != 1) {
				throw new CoreException(new Status(IStatus.ERROR, TemplatesCorePlugin.getUniqueIdentifier(), -103,
						attributeName+Messages.getString("TemplateWizardAttribute.wrong_condition"), null)); //$NON-NLS-1$
	      	}
	      	setEnableCondition(conditions[0]);
	      }
      	}
	}
}
