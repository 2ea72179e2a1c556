/*
 * Stand-in for CDT's ICOptionPage (CDT is not served): a page of C/C++ options.
 */
package org.eclipse.cdt.ui.dialogs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogPage;

public interface ICOptionPage extends IDialogPage {
	void setContainer(ICOptionContainer container);

	boolean isValid();

	void performApply(IProgressMonitor monitor) throws CoreException;

	void performDefaults();
}
