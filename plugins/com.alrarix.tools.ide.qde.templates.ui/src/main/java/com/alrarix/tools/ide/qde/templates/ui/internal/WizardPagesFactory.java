/*
 * Builds the wizard pages for a template. It looks the template up in the core plugin's repository
 * and maps each page description either to a page contributed through the template_wizard_pages
 * extension point or to a DefaultTemplateWizardPage. getInstance creates one shared instance
 * lazily on its first call.
 */
package com.alrarix.tools.ide.qde.templates.ui.internal;

import com.alrarix.tools.ide.qde.templates.core.ICodeTemplate;
import com.alrarix.tools.ide.qde.templates.core.IWizardPageDescription;
import com.alrarix.tools.ide.qde.templates.core.TemplatesCorePlugin;
import com.alrarix.tools.ide.qde.templates.ui.ITemplateWizardPage;
import com.alrarix.tools.ide.qde.templates.ui.IWizardPagesFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class WizardPagesFactory implements IWizardPagesFactory {
	private static IWizardPagesFactory instance;
	private static final String WIZARD_PAGES_EXTENSION_POINT_ID = "template_wizard_pages"; //$NON-NLS-1$

	private WizardPagesFactory() {
	}

	public static IWizardPagesFactory getInstance() {		
		if( instance == null ){
			instance = new WizardPagesFactory();
		}
		
		return instance;
	}
	
	/**
	 * Returns one slot per page description, in description order, or an empty array when the
	 * template is unknown or has no descriptions; the array itself is never null, but individual
	 * slots can be.
	 */
	public ITemplateWizardPage[] getTemplatePages(String templateID) {
		// Prepare to look for plugin extensions
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint( 
				new StringBuffer(String.valueOf(TemplatesCorePlugin.getUniqueIdentifier()))
						.append('.').append(WIZARD_PAGES_EXTENSION_POINT_ID).toString());
		// configurationElements stays null when the extension point, whose ID is the core plugin's
		// identifier followed by ".template_wizard_pages", is not registered; custom pages then
		// cannot be found.
		IConfigurationElement[] configurationElements = null;
		if (extensionPoint != null) {
			configurationElements = extensionPoint.getConfigurationElements();
		}
		
		ITemplateWizardPage[] wizardPages = null;
		
		ICodeTemplate codeTemplate = TemplatesCorePlugin.getDefault().getTemplatesRepository()
				.getCodeTemplate(templateID);
		if (codeTemplate != null) {
			IWizardPageDescription[] pageDescriptors = codeTemplate.getWizardPageDescriptions();		

			if (pageDescriptors != null) {
				wizardPages = new ITemplateWizardPage[pageDescriptors.length];
				
				int i;
				for (i=0; i<pageDescriptors.length; ++i) {
					wizardPages[i] = null;
					
					// A description that carries an ID must be matched by an extension with the
					// same id attribute, and only the first match is instantiated from its class
					// attribute.
					String wizardPageID = pageDescriptors[i].getWizardPageID();
					if (wizardPageID != null) {

						// Look for the extension contributing this page ID
						if (configurationElements != null) {
							int j;
							for (j=0; j<configurationElements.length; ++j) {
								String pageID = configurationElements[j].getAttribute("id"); //$NON-NLS-1$
								if (wizardPageID.equals(pageID)) {
									// Got it, create custom page

									try {
										wizardPages[i] = (ITemplateWizardPage) configurationElements[j]
												.createExecutableExtension("class"); //$NON-NLS-1$
									} catch (CoreException e) {
										// If instantiation fails, or no extension matches, the
										// slot stays null; no default page is created in its
										// place.
										wizardPages[i] = null;
									}
									break;
								}

							}
						}
					} else {
						// No custom page for this wizard page
						wizardPages[i] = new DefaultTemplateWizardPage(pageDescriptors[i]);					
					}
				}	
			}			
		}
			
		if (wizardPages == null) {
			wizardPages = new ITemplateWizardPage[0];
		}
		
		return wizardPages;
	}
}
