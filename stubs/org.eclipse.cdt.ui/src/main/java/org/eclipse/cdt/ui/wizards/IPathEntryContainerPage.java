/*
 * Stand-in for CDT's IPathEntryContainerPage (CDT is not served): a wizard page that makes path entry containers.
 */
package org.eclipse.cdt.ui.wizards;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.model.IContainerEntry;
import org.eclipse.cdt.core.model.IPathEntry;
import org.eclipse.jface.wizard.IWizardPage;

public interface IPathEntryContainerPage extends IWizardPage {
	void initialize(ICProject project, IPathEntry[] currentEntries);

	boolean finish();

	IContainerEntry[] getNewContainers();

	void setSelection(IContainerEntry containerEntry);
}
