/*
 * Runs QnxIdeCorePreferences.setActiveProject for one project as an Eclipse background job,
 * reporting OK whenever that call returns normally.
 */
package com.alrarix.tools.ide.bbt.internal.ui.project;

import com.alrarix.tools.ide.core.QnxIdeCorePreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SetActiveProjectJob extends Job {

	private IProject project;

	public SetActiveProjectJob(IProject project) {
		super("Set as active project");
		this.project = project;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		QnxIdeCorePreferences.setActiveProject(project);
	    return Status.OK_STATUS;
	}

}
