/*
 * Runs a two-page import wizard that loads memory analysis data from a file, either as XML or as
 * libmalloc data tied to a session, executable, source folders and library folders. init builds
 * both pages and addPages then adds them, so init must run first. On finish the wizard saves both
 * pages' settings and picks an importer from the main page's choice. It then hands the importer to
 * a user-visible background Job, so the wizard closes without waiting. Failures inside the job are
 * logged and shown in an error dialog posted to the UI thread.
 */
package com.alrarix.tools.ide.mat.ui.importWizards;

import com.alrarix.tools.ide.mat.core.importd.IImportRunnable;
import com.alrarix.tools.ide.mat.core.importd.LibmallocImporter;
import com.alrarix.tools.ide.mat.core.importd.XmlImporter;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ImportWizard extends Wizard implements IImportWizard {
	ImportWizardMainPage mainPage;
	ImportWizardBinaryLookupPage binaryLookup;

	public ImportWizard() {
	}

	@Override
	public boolean performFinish() {
		final String fileName = mainPage.getFileName();
		boolean xml = mainPage.isImportXml();
		try {
			// we also should save all widgets state
			mainPage.saveWidgetValues();
			binaryLookup.saveWidgetValues();
			final IImportRunnable work;
			// The XML path needs only the file, while the other path also takes the session,
			// executable, source folders and enabled library folders from the two pages.
			if (xml) {
				work = new XmlImporter(new File(fileName));
			} else {
				final IMSession session = mainPage.getSelectedSession();
				File binary = binaryLookup.getBinaryPath();
				work = new LibmallocImporter(session, fileName, binary,
						binaryLookup.getSourceFolders(), binaryLookup.getLibFolderPaths());
			}
			Job job = new Job("Importing memory analysis data") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// Runs the importer with the job's progress monitor, and its exceptions
						// become job statuses: an error status on failure and a cancel status on
						// interruption.
						new ImportWork(work).run(monitor);
					} catch (InvocationTargetException e) {
						// The job runs off the UI thread, so the dialog is posted to the display
						// asynchronously; the cause passed on is unwrapped once more if it is
						// itself an InvocationTargetException.
						PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
							public void run() {
								displayErrorDialog(e.getCause());
							}
						});
						return new Status(Status.ERROR, "com.alrarix.tools.ide.mat.ui", "Error while importing", e);
					} catch (InterruptedException exception) {
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			};
			job.setUser(true);
			job.schedule();

			// Returning true closes the wizard as soon as the job is scheduled, before the import
			// has run.
			return true;
		} catch (IOException e) {
			// An IOException from the calls above keeps the wizard open, because false is returned
			// after the error is shown.
			displayErrorDialog(e);
		}
		return false;
	}

	@Override
	public boolean performCancel() {
		mainPage.saveWidgetValues();
		binaryLookup.saveWidgetValues();
		return super.performCancel();
	}

	protected void displayErrorDialog(String message) {
		Shell shell;
		IWizardContainer container = getContainer();
		// With no container the wizard is not hosted in a dialog, so the error dialog uses the
		// active workbench window's shell instead.
		if (container == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		} else {
			shell = container.getShell();
		}
		MessageDialog.openError(shell, Messages.ImportWizard_ErrorTitle, message);
	}
	
	protected void displayErrorDialog(Throwable exception) {
		Throwable e = null;
		// Unwraps one level only: an InvocationTargetException with a cause has that cause's
		// message shown and logged, and any other exception is used as it is.
		if (exception instanceof InvocationTargetException) {
			e = exception.getCause();
		}

		if (e == null) {
			e = exception;
		}

		final String message = e.getMessage();
		displayErrorDialog(message);
		MATUIPlugin.getDefault().log(e);
	}

	/**
	 * Returns the runnable context for the wizard.
	 * 
	 * @return the runnable context for the wizard
	 */
	protected IRunnableContext getRunnableContext() {
		return getContainer();
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle(Messages.ImportWizard_WindowTitle);
		setNeedsProgressMonitor(true);
		setForcePreviousAndNextButtons(true);
		mainPage = new ImportWizardMainPage(Messages.ImportWizard_Page1Title, selection);
		binaryLookup = new ImportWizardBinaryLookupPage(Messages.ImportWizard_Page2Ttile);
	}

	public void addPages() {
		super.addPages();
		addPage(mainPage);
		addPage(binaryLookup);
	}

}
