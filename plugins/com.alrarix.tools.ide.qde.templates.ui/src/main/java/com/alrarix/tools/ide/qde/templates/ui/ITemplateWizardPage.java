package com.alrarix.tools.ide.qde.templates.ui;

import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page that asks for the attributes of a code template.
 */
public interface ITemplateWizardPage extends IWizardPage {
	/**
	 * Puts the values entered on the page into the map (a new one when null), keyed by attribute
	 * name, and returns it.
	 */
	public Map getAttributes(Map attributes);
}
