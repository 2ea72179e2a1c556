/*
 * Collects a file location and a transfer protocol from a single wizard page and sends that file
 * through the given terminal connector. addPages builds the page, and canFinish keeps Finish
 * disabled if that failed. performFinish saves the page's settings and reads its values, then runs
 * transferData either as a background user Job or inside the wizard container's progress dialog.
 * transferData wraps the file in a TerminalProtocolDriver and runs it against the supplied
 * monitor. Transfer failures become an error dialog on the dialog path and an ERROR status on the
 * job path.
 */
package com.alrarix.tools.ide.terminal.wizards;

import com.alrarix.tools.ide.terminal.Activator;
import com.alrarix.tools.ide.terminal.transfer.ITransferProtocol;
import com.alrarix.tools.ide.terminal.transfer.TerminalProtocolDriver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;

/**
 * Allows to specify file to transfer and transfer protocol.
 * Contains page={@link FileTransferWizardPage} as its only content. 
 *
 */
public class FileTransferWizard extends Wizard {
	/**
	 * Stays null when the page constructor throws because no protocols are registered; canFinish
	 * relies on that.
	 */
	private FileTransferWizardPage fPage;
	ITerminalConnectorInfo fConnector;

	public FileTransferWizard(ITerminalConnectorInfo connector) {
		// Required so the container can show the progress part used by getContainer().run in
		// performFinish.
		setNeedsProgressMonitor(true);
		fConnector = connector;
	}

	/**
	 * Static and parameter-only so both the Job and the runnable can share it; an IOException from
	 * the driver is left to the caller to convert.
	 */
	static void transferData(String inputFileLocation, ITransferProtocol protocol, ITerminalConnectorInfo connector, IProgressMonitor monitor) throws IOException {
		File file = new File(inputFileLocation);
		TerminalProtocolDriver driver = new TerminalProtocolDriver(monitor, protocol, connector, file);
		driver.run();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// Saved before the transfer starts, so the choices persist even when the transfer fails.
		fPage.saveState();

		// Read into final locals on the UI thread, since the Job or forked runnable runs on
		// another thread and must not touch the page's widgets.
		final String inputFileLocation = fPage.getExpandedLocation();
		// Null when the selected value matches no protocol name; it is passed on unchanged.
		final ITransferProtocol protocol = fPage.getSelectedProtocol();
		try {
			if (fPage.isRunAsynch()) {
				Job job = new Job("Data transfer") {
					protected IStatus run(IProgressMonitor monitor) {
						IStatus ret = Status.OK_STATUS;
						try {
							transferData(inputFileLocation, protocol, fConnector, monitor);
						} catch (IOException e) {
							// The IOException's own message is not carried into the status; only
							// this fixed text reaches the user.
							ret = new Status(IStatus.ERROR, "com.alrarix.tools.ide.terminal", "Transfer data: operation could not be finished");
						}

						return ret;
					}
				};
				// A user job is reported to the user in the progress UI rather than running
				// silently.
				job.setUser(true);
				job.schedule();

			} else {
				// fork=true runs the runnable off the UI thread while the wizard stays blocked,
				// and cancelable=true enables the Cancel button.
				getContainer().run(true, true, new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							transferData(inputFileLocation, protocol, fConnector, monitor);
						} catch (IOException e) {
							// The IRunnableWithProgress signature cannot throw IOException, so it
							// is wrapped here and unwrapped again for the error dialog.
							throw new InvocationTargetException(e);
						}
					}
				});
			}
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Transfer error", e.getTargetException().getMessage());
			e.printStackTrace();

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Every caught path reaches this line, so the wizard closes even after the error dialog is
		// shown.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		try {
			// The page constructor throws CoreException when no protocol extensions are found; in
			// that case no page is added.
			fPage = new FileTransferWizardPage("Data Transmission", Activator.getImageDescriptor("icons/sendfile.png"));
			addPage(fPage);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish() {
		// Guards against the failed-page case from addPages, where super.canFinish would otherwise
		// see no pages.
		return fPage != null && super.canFinish();
	}
}
