/*
 * Converts C/C++ projects to make projects with a single page; on Finish it runs that page's
 * conversion with the make project ID inside a workspace operation and reports success as the
 * return value.
 */
package com.alrarix.tools.ide.qde.ui.wizards.conversion;

import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.cdt.ui.wizards.conversion.ConversionWizard;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Converts C/C++ projects to recursive-make projects.
 */
public class ConvertToMPConversionWizard extends ConversionWizard {
	private ConvertToMPProjectWizardPage mainPage;

	public ConvertToMPConversionWizard() {
		setWindowTitle(Messages.getString("ConvertToMPConversionWizard.title")); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
	}

	@Override
	public String getProjectID() {
		return MakeCorePlugin.MAKE_PROJECT_ID;
	}

	@Override
	public void addPages() {
		mainPage = new ConvertToMPProjectWizardPage("ConvertToMPProjectWizardPage"); //$NON-NLS-1$
		addPage(mainPage);
	}

	@Override
	public boolean performFinish() {
		try {
			// fork is false, so the operation runs in the UI thread; cancelable is true, and the
			// workspace operation batches the resource changes.
			getContainer().run(false, true, new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException {
					mainPage.doRun(monitor, getProjectID());
				}
			});
		} catch (InvocationTargetException e) {
			// Logging under the window title and returning false keeps the wizard open after a
			// failed conversion.
			QdeUiPlugin.logException(e, getWindowTitle(), null);
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
