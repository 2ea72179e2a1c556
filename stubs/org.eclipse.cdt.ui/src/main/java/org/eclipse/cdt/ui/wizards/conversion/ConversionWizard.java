/*
 * Stand-in for CDT's ConversionWizard (CDT is not served): the wizard converting projects to C/C++ projects (of the owner its getProjectID() names).
 */
package org.eclipse.cdt.ui.wizards.conversion;

import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public abstract class ConversionWizard extends BasicNewResourceWizard {
	public abstract String getProjectID();
}
