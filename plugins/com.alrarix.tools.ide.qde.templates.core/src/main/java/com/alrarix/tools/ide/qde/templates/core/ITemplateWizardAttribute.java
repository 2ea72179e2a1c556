package com.alrarix.tools.ide.qde.templates.core;

/**
 * An interface that allows for the classes implementing
 * it to provide common support for handling the different
 * attributes presented in the template and corresponding
 * wizard page, with the methods for manipulating the directly
 * editable values of attribute objects and also with several
 * predefined common values of these attributes that allow for
 * proper processing internal logic that is oriented on the
 * elements of this interface.<br><br>
 * 
 * This interface also presents all the supported wizard attribute types
 * that denote and constraint the user defined attribute instances
 * processing in the template description files.<br><br>
 * 
 * In fact, this interface presents all the opportunities that a system
 * allows to accomplish in all the standard codetemplate wizard pages
 * to ask a user to provide some required information, files, files properties
 * that are necessary for automatically generating a user boilerplate, which
 * does not require being all created manually from the very beginning. 
 * 
 * @see ICodeTemplate
 */
public interface ITemplateWizardAttribute {

	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the type of the control, that takes place in 
	 * the process of combining the different controls presented
	 * on the wizard page. This control type corresponds to the
	 * text box, filled with string expected from the user.
	 */
	public static final String CONTROL_TEXT = "text";

	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the type of the control, that takes place in 
	 * the process of combining the different controls presented
	 * on the wizard page. This control type corresponds to the
	 * list of value formed of the strings expected from the user
	 * to be selected from one of the possible expected preset values.
	 */
	public static final String CONTROL_COMBO = "combo";
	
	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the type of the control, that takes place in 
	 * the process of combining the different controls presented
	 * on the wizard page. This control type corresponds to the
	 * box expected from the user to present the value of "true"
	 * or "false".
	 */
	public static final String CONTROL_CHECKBOX = "checkbox";
	
	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the type of the control, that takes place in 
	 * the process of combining the different controls presented
	 * on the wizard page. This control type corresponds to the
	 * nothing at all, and it is used to create a special group-box
	 * separator text inside of the group in the wizard page, such
	 * that groups the different attributes by their related aspects.   
	 */
	public static final String CONTROL_SEPARATOR = "separator";

	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the type of the control, that takes place in 
	 * the process of combining the different controls presented
	 * on the wizard page. This control type corresponds to
	 * nothing at all, and it is used to place only and empty polite
	 * lines somewhere in a group-box invisible for the user.   
	 */
	public static final String CONTROL_PLACEHOLDER = "placeholder";

	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the validation routines, that must
	 * check the values entered in all the different controls
	 * on the wizard page, to meet some of the common validation
	 * types. This kind of validation corresponds to the simple need
	 * to check that the specific sting field, which is always kept
	 * in a text box control, is not empty (null).  
	 */
	public static final String VALID_NOT_EMPTY = "not_empty";
	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the validation routines, that must
	 * check the values entered in all the different controls
	 * on the wizard page, to meet some of the common validation
	 * types. This kind of validation corresponds to the need
	 * to check that the string value, entered to the text box
	 * control field, contains the valid name for the project,
	 * already existing in this particular wizard moment in some
	 * of the projects of IDE workspace. 
	 */
	public static final String VALID_PROJECT_NAME = "project_name";
	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the validation routines, that must
	 * check the values entered in all the different controls
	 * on the wizard page, to meet some of the common validation
	 * types. This kind of validation corresponds to the need
	 * to check that the string value, entered to the text box
	 * control field, contains the valid name for the project,
	 * that does not yet exist in some of the projects of IDE workspace.
	 * (For instance, this validation allows one not to select an existing
	 * project name in some of the workspace resources for the project name
	 * of a wizard-generated project). 
	 */
	public static final String VALID_NEW_PROJECT_NAME = "new_project_name";
	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the validation routines, that must
	 * check the values entered in all the different controls
	 * on the wizard page, to meet some of the common validation
	 * types. This kind of validation corresponds to the need
	 * to check that the string value, entered to the text box
	 * control field, contains the valid name of a file that must
	 * already exist somewhere in the IDE workspace. 
	 */
	public static final String VALID_FILE_NAME = "file_name";
	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the validation routines, that must
	 * check the values entered in all the different controls
	 * on the wizard page, to meet some of the common validation
	 * types. This kind of validation corresponds to the need
	 * to check that the string value, entered to the text box
	 * control field, contains the valid name of a file that does
	 * not exist in any IDE workspace location. (For instance,
	 * this validation allows one not to select an existing
	 * file name in some of the workspace resources for the same
	 * file name to be used in another wizard-generated file). 
	 */
	public static final String VALID_NEW_FILE_NAME = "new_file_name";

	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the validation routines, that must
	 * check the values entered in all the different controls
	 * on the wizard page, to meet some of the common validation
	 * types. This kind of validation corresponds to the need
	 * to check that the string value, entered to the text box
	 * control field, contains some valid name according
	 * to the regular expression specified by the attribute's
	 * parameter and set of rules, used in generically for any
	 * names, defined by the template creator. 
	 */
	public static final String VALID_VALID_NAME = "valid_name";
	/**
	 * A member of all the predefined system constants 
	 * for the template wizard attributes containing necessary
	 * handovers for the validation routines, that must
	 * check the values entered in all the different controls
	 * on the wizard page, to meet some of the common validation
	 * types. This kind of validation corresponds to the need
	 * to check that the string value, entered to the text box
	 * control field, contains the valid number according
	 * to the regular expression and set of rules specified by
	 * the attribute's parameter, set by the template creator. 
	 */
	public static final String VALID_VALID_NUMBER = "valid_number";
	
	
	/**
	 * Obtains the name of the current wizard page attribute
	 * for the object of this interface.
	 * @return	the name string attribute of this wizard attribute.
	 */
	public String getAttributeName();
	/**
	 * Sets the name of the wizard page attribute of the object
	 * managed by this interface.
	 * @param name	a new value of the name attribute of the current
	 *    wizard page attribute.
	 */
	public void setAttributeName(String name);

	/**
	 * Obtains the label string that will be used for presenting this
	 * wizard page attribute to a user.
	 * @return a string used for the currently configured wizard page
	 *    attribute labels.
	 */
	public String getAttributeLabel();
	/**
	 * Sets the label string that will be used by the current wizard page
	 * attribute for presenting it to a user.
	 * @param label	a new value of the Label attribute for the current wizard page.
	 */
	public void setAttributeLabel(String label);

	/**
	 * Obtains the control type value of this element as a string value,
	 * taken from one of the control type constant values. If the type
	 * is set to <tt>null</tt> in the implementer of this interface, it is
	 * assumed to act as a simple default attribute with the control type
	 * of a textbox. 
	 * @return	a string representing the current type of the control defined
	 *    for this wizard page attribute.
	 */
	public String getControlType(); 
	/**
	 * Sets the control type value for this current element.
	 * @param controlType	a new control type attribute value.
	 */
	public void setControlType(String controlType);

	/**
	 * Obtains a number of columns specified in this wizard page attribute.
	 * In general, this number is used as the number of columns in the
	 * combined set of controls presented in the template wizard page.
	 * @return	a positive number of columns specified for this
	 *    wizard page control. A negative number (-1) of columns
	 *    returned by this method means that the value of this attribute
	 *    was not specified. 
	 */
	public int getColumns();
	/**
	 * Sets the new value for the number of columns configured for the
	 * elements of this wizard page elements group. 
	 * @param columns a new value for the number of grid columns which are
	 *    used to create the cells for all the controls of this wizard page.
	 */
	public void setColumns(int columns); 

	/**
	 * Obtains the list of the options for the control of the
	 * current template's wizard page based on the possible
	 * view suggestions that can be presented with the
	 * specific controls used for this page.
	 * @return	the array of option strings for this control.
	 */
	public String[] getOptionsList();

	/**
	 * Obtains the default value for this attribute control.
	 * @return	a default value specified for the attribute
	 *    that can be later changed by an end-user if he opens
	 *    the project wizard for implementing his project based
	 *    on this template.
	 */
	public String getDefaultValue();
	/**
	 * Sets the new default value for this wizard page attribute
	 * control.
	 * @param defaultValue	a new default value.
	 */
	public void setDefaultValue(String defaultValue); 

	/**
	 * Obtains the possible validation types for the current wizard page attribute.
	 * In general, these constant types may contain valid projects' names, new
	 * projects names, file names, and any other possible names.
	 * @return	the array of the predefined string values representing
	 *    one of the possible project attribute validation types,
	 *    i.e. just the string name of the name-checking method  
	 */
	public String[] getValidationTypes();

	/**
	 * Obtains the reference to the enabling condition, denoting when a control
	 * can be enabled by the predefined rules for interdependence between
	 * simple controls.
	 * @return a reference to the template condition object
	 */
	public ITemplateCondition getEnableCondition();
	
	/**
	 * Sets the new enabling condition for this wizard template page
	 * control or a group of controls at once.
	 * @param condition new enabling condition to be set into the
	 *    attribute, or a null value if there should be no condition.
	 */
	public void setEnableCondition(ITemplateCondition condition);

}
