/*
 * Holds the settings of one wizard page taken from a template: its ids, name, label, description,
 * image path and the attributes shown on it. The setters store values unchanged, except
 * setImageFile, which turns a relative image path into one under the workspace root location. The
 * page name starts as a localized default text and the attribute array starts empty, so both have
 * a value before any setter is called.
 */
package com.alrarix.tools.ide.qde.templates.core.internal;

import com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute;
import com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription;
import com.alrarix.tools.ide.qde.templates.core.TemplatesCorePlugin;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class WizardPageDescription implements IWizardPageDescription{
	
	/**
	 * Starts empty so callers can loop over the attributes of a page that declares none.
	 */
	private ITemplateWizardAttribute[] attributes = new ITemplateWizardAttribute[0];
	private String sPageId;
	/**
	 * Default name read from the plugin's message bundle; replaced once setPageName is called.
	 */
	private String sPageName = Messages.getString("WizardPageDescription.def_name"); //$NON-NLS-1$
	private String sPageLabel;
	private String sPageDescription;
	private IPath imageFile;
	private String sWizardPageId;

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#getPageID()
	 */
	public String getPageID(){
		return sPageId;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#setPageID(java.lang.String)
	 */
	public void setPageID(String sPageId){
		this.sPageId = sPageId;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#getPageLabel()
	 */
	public String getPageLabel(){
		return sPageLabel;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#setPageLabel(java.lang.String)
	 */
	public void setPageLabel(String sPageLabel){
		this.sPageLabel = sPageLabel;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#getPageName()
	 */
	public String getPageName(){
		return sPageName;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#setPageName(java.lang.String)
	 */
	public void setPageName(String sPageName){
		this.sPageName = sPageName;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#getPageDescription()
	 */
	public String getPageDescription(){
		return sPageDescription;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#setPageDescription(java.lang.String)
	 */
	public void setPageDescription(String sPageDescription){
		this.sPageDescription = sPageDescription;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#getImageFile()
	 */
	public IPath getImageFile(){
		return imageFile;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#setImageFile(java.lang.String)
	 */
	public void setImageFile(String imagePath){
		imageFile = new Path( imagePath );

		// A relative path such as "icons/page.gif" is resolved against the workspace root
		// location; an absolute path is kept as given.
		if( !imageFile.isAbsolute() ) {
			imageFile = TemplatesCorePlugin.getWorkspace().getRoot().getLocation().append( imageFile );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#getWizardPageID()
	 */
	public String getWizardPageID(){
		// Kept apart from sPageId; each is set only through its own setter.
		return sWizardPageId;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#setWizardPageID(java.lang.String)
	 */
	public void setWizardPageID(String sWizardPageId){
		this.sWizardPageId = sWizardPageId;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#getAttributes()
	 */
	public ITemplateWizardAttribute[] getAttributes(){
		// Returns the stored array itself, not a copy.
		return attributes;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription#setAttributes(com.alrarix.tools.ide.qde.templates.core.ITemplateWizardAttribute[])
	 */
	public void setAttributes(ITemplateWizardAttribute[] attribs){
		// Stores the caller's array by reference; passing null makes getAttributes return null.
		attributes = attribs;
	}
}
