/*
 * Stand-in for CDT's CDTMainWizardPage (CDT is not served): the main page of the new C/C++ project wizard: project name and location.
 */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class CDTMainWizardPage extends WizardNewProjectCreationPage {
	public CDTMainWizardPage(String pageName) {
		super(pageName);
	}
}
