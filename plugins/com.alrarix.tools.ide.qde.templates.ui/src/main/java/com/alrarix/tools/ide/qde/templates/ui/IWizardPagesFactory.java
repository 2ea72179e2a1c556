package com.alrarix.tools.ide.qde.templates.ui;

/**
 * Makes the wizard pages a code template describes.
 */
public interface IWizardPagesFactory {
	public ITemplateWizardPage[] getTemplatePages(String templateID);
}
