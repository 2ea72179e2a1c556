/*
 * Stand-in for CDT's NewCProjectWizardPage (CDT is not served): the older main page of new C/C++ project wizards: project name and location.
 */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

public class NewCProjectWizardPage extends WizardNewProjectCreationPage {
	public NewCProjectWizardPage(String pageName) {
		super(pageName);
	}
}
