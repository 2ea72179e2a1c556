package com.alrarix.tools.ide.bbt.core.project;

import com.alrarix.tools.ide.bbt.internal.core.BBTCorePlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Runs the first full build of a new project. It is made before the project is created and is
 * scheduled once the creation succeeded, or abandoned.
 */
public class RunFullBuildJob extends WorkspaceJob {

	private final IProject project;
	private volatile boolean abandoned;

	RunFullBuildJob(IProject project) {
		super("Building " + project.getName()); //$NON-NLS-1$
		this.project = project;
		setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * The job will not run: the project was not created.
	 */
	public void abandon() {
		abandoned = true;
		cancel();
	}

	@Override
	public boolean shouldSchedule() {
		return !abandoned;
	}

	@Override
	public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
		if (abandoned || !project.isAccessible())
			return Status.CANCEL_STATUS;
		try {
			project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
		} catch (CoreException e) {
			BBTCorePlugin.error("Build of " + project.getName() + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}
}
