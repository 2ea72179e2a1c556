package com.alrarix.tools.ide.project.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

/**
 * Selects a file of a new project (the project itself when there is no file) in the views of the
 * active window.
 */
public class SelectAndRevealJob extends UIJob {

	private final IProject project;
	private final IFile file;

	public SelectAndRevealJob(IProject project, IFile file) {
		super("Select and reveal"); //$NON-NLS-1$
		this.project = project;
		this.file = file;
	}

	@Override
	public IStatus runInUIThread(IProgressMonitor monitor) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IResource resource = (file != null) ? file : project;
		if (window != null && resource.exists())
			BasicNewResourceWizard.selectAndReveal(resource, window);
		return Status.OK_STATUS;
	}
}
