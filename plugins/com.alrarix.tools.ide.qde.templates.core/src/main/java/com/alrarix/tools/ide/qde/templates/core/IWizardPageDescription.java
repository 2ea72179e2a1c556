package com.alrarix.tools.ide.qde.templates.core;

import org.eclipse.core.runtime.IPath;

/**
 * This interface allows for the classes implementing it
 * to provide common support for handling the different
 * wizard pages of a template in a common presentation
 * format, by providing access to information about the
 * wizard pages of a template.<br><br>
 * 
 * This description is mainly a handout for the custom 
 * instances containing the description of a page, used
 * in a customized format in some other documentation
 * scenarios.<br><br>
 * @see ICodeTemplate
 */
public interface IWizardPageDescription {
	
	/**
	 * The known wizard page type names.
	 */
	public static final String[] pageTypes = { "non-standard", "standard" };
	
	/**
	 * Obtains the unique ID string value of this wizard page attribute
	 * for the object of this interface.
	 * @return	the unique string identifier attribute of this wizard page.
	 */
	public String getPageID();
	/**
	 * Sets the ID string value of the wizard page attribute of the object
	 * managed by this interface.
	 * @param pageID	a new value of the ID attribute of the current
	 *    wizard page attribute.
	 */
	public void setPageID(String pageID);
	
	/**
	 * Obtains the label string that will be presented on the
	 * wizard pages of this type in the available wizards tree
	 * in "create new..." menu.
	 * @return a string used for the tree item labels of the wizard page.
	 */
	public String getPageLabel();
	/**
	 * Sets the label string that will be used by the current wizard page
	 * for presenting it to a user in the wizards tree in subsequent invocations
	 * of a "new ..." wizard of the templates groups, invoked with this
	 * type's extension in the source tree of the development IDE.
	 * @param pageLabel	a new value of the Label attribute for the current wizard page.
	 */
	public void setPageLabel(String pageLabel);
	
	/**
	 * Obtains a name of the wizard page for this type.
	 * @return	the name attribute of this wizard page.
	 */
	public String getPageName();
	/**
	 * Sets the new value of a name attribute for the
	 * current wizard page object.
	 * @param pageName	a new string value of a name attribute for
	 *    this wizard page.
	 */
	public void setPageName(String pageName);
	
	/**
	 * Obtains the description attribute value of
	 * this wizard page.
	 * @return a user-friendly description of the
	 *    main action performed or suggested by this
	 *    page of the wizard.
	 */
	public String getPageDescription();
	/**
	 * Sets a new value for the description of this
	 * wizard page.
	 * @param pageDescription a new description
	 *    for this wizard page.
	 */
	public void setPageDescription(String pageDescription);
	
	/**
	 * Obtains the image-file path attribute value for this
	 * wizard page.
	 * @return a path to the local image that
	 *    should be presented on the template standard
	 *    wizard page.
	 */
	public IPath getImageFile();
	/**
	 * Sets a new value to the attribute value for
	 * the image file path associated with this
	 * wizard page.
	 * @param imageFile path to a new image file
	 * taken as the image of this wizard page.
	 */
	public void setImageFile(String imageFile);
	
	/**
	 * Obtains a wizard page ID value for the specific
	 * template wizard page type among those that are
	 * used to configure the different parts of this
	 * template. (For instance, it can be the main page, 
	 * add files wizard page, configure project, or any other).
	 *   
	 * @return a non-empty value denoting a wizard page
	 *    of this template.
	 */
	public String getWizardPageID();
	/**
	 * Sets a new value of the wizard page ID for this
	 * wizard page attribute.
	 * @param wizardPageID	string value denoting a
	 *    wizard page of this template, such that now the
	 *    object of this page can be found in collections
	 *    of the templates wizard pages.
	 */
	public void setWizardPageID(String wizardPageID);
	
	/**
	 * Obtains the array of the wizard attributes that
	 * are configured for this wizard page objects.
	 * @return	the array of the different wizard
	 *    attributes that may compose this wizard page.
	 */
	public ITemplateWizardAttribute[] getAttributes();
	/**
	 * Sets all new attributes for this wizard page.
	 * @param attributes	a new set of attributes for this
	 *    wizard page.
	 */
	public void setAttributes(ITemplateWizardAttribute[] attributes);

}
