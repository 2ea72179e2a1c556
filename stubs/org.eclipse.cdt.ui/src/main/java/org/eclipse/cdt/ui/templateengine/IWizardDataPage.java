/*
 * Stand-in for CDT's IWizardDataPage (CDT is not served): a project template wizard page that gives values to the template.
 */
package org.eclipse.cdt.ui.templateengine;

import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;

public interface IWizardDataPage extends IWizardPage {
	Map<String, String> getPageData();

	void setNextPage(IWizardPage next);
}
