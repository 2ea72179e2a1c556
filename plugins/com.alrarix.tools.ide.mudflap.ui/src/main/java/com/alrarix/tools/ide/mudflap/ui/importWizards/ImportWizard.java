/*
 * Two-page import wizard. The main page collects a log file, an optional executable and library
 * search folders, and the second page collects a source lookup setup; the log is then opened in
 * the violations view. performFinish persists both pages' settings and captures their values. It
 * then defers opening the view to the UI event queue, expanding string variables in the log path
 * first. Cancelling also saves the pages' widget values.
 */
package com.alrarix.tools.ide.mudflap.ui.importWizards;

import com.alrarix.tools.ide.mudflap.ui.Activator;
import com.alrarix.tools.ide.mudflap.ui.views.mfv.MudflapViolationsView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ImportWizard extends Wizard implements IImportWizard {

	ImportWizardMainPage mainPage;
	ImportWizardSourceLookupPage sourceLookup;

	@Override
	public boolean performFinish() {

		// Writes the library folder list into the main page's preference store, because
		// saveWidgetValues reads it back from that store.
		mainPage.store();
		
		sourceLookup.performApply();
		final String fileName = mainPage.getImportFile().getPath();
		mainPage.saveWidgetValues();
		sourceLookup.saveWidgetValues();

		final File binary = mainPage.getBinaryPath();
		final IPath path = Path.fromOSString(binary.getPath());
		final ISourceLookupDirector sourceLookupDirector = sourceLookup.getSourceLookupDirector();
		final List libFolderPaths = mainPage.getLibFolderPaths();
				
		// Runs later on the UI thread. performFinish returns true at once, so the wizard closes
		// whether or not the log opens, and any failure is reported from inside the runnable.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// PartInitException is a subclass of CoreException, so its catch must come first.
				// Both cases are logged and shown with their status.
				try{
					if (fileName != null)
					{
						String substitutedFileName = fileName;
						
						IStringVariableManager vm= VariablesPlugin.getDefault().getStringVariableManager();
						// Expands variable expressions, such as the workspace_loc expression the
						// main page builds from the initial selection.
						substitutedFileName = vm.performStringSubstitution(fileName);
						
						final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
						MudflapViolationsView view = (MudflapViolationsView)
							activePage.showView("com.alrarix.tools.ide.mudflap.ui.views.MudflapViolationsView"); //$NON-NLS-1$
						
						view.openLog(substitutedFileName, path, (IPath [])libFolderPaths.toArray(new IPath[libFolderPaths.size()]), sourceLookupDirector, null);
					}
					else
					{
						MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", "Cannot locate output log file, you have to manually import the file after launch is done");
					}
				}
				catch (PartInitException e) {
					Activator.getDefault().log(e);
					ErrorDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							Messages.ImportWizard_ErrorTitle, null, e.getStatus());
				} catch (CoreException e) {
					Activator.getDefault().log(e);
					ErrorDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
							Messages.ImportWizard_ErrorTitle, null, e.getStatus());
				}
			}
		});

		return true;
	}

	/*
	 * @see IWizard#performCancel()
	 */
	public boolean performCancel() {
		// A failure while saving is only logged, so cancelling always goes ahead.
		try
		{
			mainPage.saveWidgetValues();
			sourceLookup.saveWidgetValues();
		}
		catch (Exception e)
		{
			Activator.getDefault().log(e);
		}
		return super.performCancel();
	}

	protected void displayErrorDialog(Throwable exception) {
		Throwable e = null;
		// Exceptions from a runnable context arrive wrapped. The cause is shown instead, or the
		// wrapper itself when it has no cause.
		if (exception instanceof InvocationTargetException)
			e = ((InvocationTargetException) exception).getCause();
		if (e == null)
			e = exception;
		if (e instanceof CoreException) {
			ErrorDialog err = new ErrorDialog(getContainer().getShell(), Messages.ImportWizard_ErrorTitle, null,
					((CoreException) e).getStatus(), IStatus.ERROR);
			err.open();
		} else {
			String message = e.getMessage();
			MessageDialog.openError(getContainer().getShell(), Messages.ImportWizard_ErrorTitle, message);
		}
		Activator.getDefault().log(e);
	}

	protected IRunnableContext getRunnableContext() {
		return getContainer();
	}

	/*
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Both pages are created here because addPages adds these fields, so init must run before
		// addPages.
		setWindowTitle(Messages.ImportWizard_WindowTitle);
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);

		mainPage = new ImportWizardMainPage(Messages.ImportWizard_Page1Title, selection);
		sourceLookup = new ImportWizardSourceLookupPage(Messages.ImportWizard_Page2Ttile);
	}

	public void addPages() {
        super.addPages();
        // The order of addPage calls fixes the page order: main page first, source lookup second.
        addPage(mainPage);
        addPage(sourceLookup);
   }
}
