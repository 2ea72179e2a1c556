package com.alrarix.tools.ide.qde.templates.core;

/**
 *  Instances of this interface may contain a complex grouping
 *  information for the complex attributes, which actually contain
 *  the arrays of other complex or primitive objects describing
 *  a wizard attribute that can be applied to the controls
 *  on a standard template wizard page.<br><br>
 *   
 *  Though, in reality, these complex attributes may be used 
 *  potentially to embody sequences of wizard page attributes somewhere
 *  else than in the standard wizard page. For instance, they can be used
 *  in the custom wizard page attribute groups descriptions to denote
 *  the properties of the attributes being listed in the sort of specialized
 *  wizard page, which configures some complex library or some special
 *  configuration file, describes some category properties, or similar
 *  large and complex cases.
 */

public interface ITemplateWizardAttributeGroup extends ITemplateWizardAttribute {
	
	/**
	 * A group is itself an attribute, so entries may be nested groups.
	 */
	public ITemplateWizardAttribute[] getAttributes();

	public boolean isVisible();

	/**
	 * Declared separately from the inherited getColumns; this interface does not tie the two
	 * counts together.
	 */
	public int getNumColumns();
}
