/*
 * Base launch delegate for kernel event capture. launch asks the subclass for a capture Job and
 * schedules it, so the capture runs in the background and launch returns at once. Helper methods
 * post error and information dialogs onto the UI thread and offer to open the captured local log
 * file in an editor. The other delegate hooks request no pre-launch build, let the platform create
 * the launch, and let every launch pass its checks.
 */
package com.alrarix.tools.ide.SystemProfiler.core.logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public abstract  class AbstractKernelEventTraceLaunchDelegate implements ILaunchConfigurationDelegate2 {

	public abstract String getId();
	
	/**
	 * This method is used by the specific workflow to create a Job that will be used by the manager
	 * to execute the capturing of the kernel event.
	 * 
	 * @param configuration
	 * @param mode
	 * @param launch
	 * @param referenceConfiguration - optional reference configuration, may be null
	 * @return job
	 */
    abstract public Job prepareLaunchJob(ILaunchConfiguration configuration, String mode, ILaunch launch, ILaunchConfiguration referenceConfiguration); 

	 public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		 // No reference configuration is passed here, and the progress monitor is not handed to
		 // the job.
		 Job kernelTraceJob = prepareLaunchJob(configuration, mode, launch, null);		
		 kernelTraceJob.schedule();	
	 }
	 
	 // error message for exceptions
	 public void errorMessage(final String message, final Throwable e) {
		final Display display = Display.getDefault();
		if (display == null ||display.isDisposed()) return;
		// asyncExec queues the dialog on the UI thread, so callers on worker threads do not block.
		// The display is checked again inside the runnable because it may be disposed before the
		// runnable runs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (display.isDisposed()) return;
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (window == null) return;
				// The exception text is appended only when one exists, for example "Capture
				// failed\nException: timeout"; otherwise only the message is shown.
				if (e != null && e.getMessage() != null) MessageDialog.openError(window.getShell(), "Error", message + "\nException: " +  e.getMessage());
				else MessageDialog.openError(window.getShell(), "Error", message);
			}
		});
	 }
	 
	 // information message 
	 protected void informationMessage(final String message) {
		 final Display display = Display.getDefault();
         if (display == null ||display.isDisposed()) return;
		 Display.getDefault().asyncExec(new Runnable() {
			 public void run() {
				 if (display.isDisposed()) return;
				 IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				 if (window == null) return;
				 MessageDialog.openInformation(window.getShell(), "Information", message);
			 }
		 });
		
	 }
	 
	 // offer to open the local log file in an editor
	 protected void openLogMessage(final LoggerProperties loggerProperties) {
		 final Display display = Display.getDefault();
		 if (display == null ||display.isDisposed()) return;
		 // Unlike the other helpers, this uses syncExec, which blocks the caller until the user
		 // has answered the question or the runnable has returned early.
		 display.syncExec(new Runnable() {
			 public void run() {
				 if (display.isDisposed()) return;
				 String logLocalFilename = (String )loggerProperties.getPropertyData(LoggerProperties.LOCAL_LOG_FILENAME);
				 IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(new Path(logLocalFilename));
				 // Returns silently when the local log path maps to no accessible workspace file;
				 // only the first matching file is offered.
				 if (files == null || files.length == 0 || !files[0].isAccessible()) return;
				 IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				 if (window == null) return;
				 boolean ret = MessageDialog.openQuestion(window.getShell(), "Open File", "Open file:\n" + logLocalFilename);
				 if (!ret) return;
				 try {
					 IDE.openEditor(window.getActivePage(), files[0]);
				 }catch(Exception e) {				 
				 }
			 }
		 });
	 }
	
	public boolean buildForLaunch(ILaunchConfiguration configuration, String mode,
			IProgressMonitor monitor) throws CoreException {
		// Returning false tells the debug framework that no build is needed before this launch.
		return false;
	}

	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode)
			throws CoreException {
		// Returning null lets the debug framework create the launch object itself.
		return null;
	}

	public boolean finalLaunchCheck(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		return true;
	}

	public boolean preLaunchCheck(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		return true;
	}

}
