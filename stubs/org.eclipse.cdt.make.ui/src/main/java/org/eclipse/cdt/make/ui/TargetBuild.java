/*
 * Stand-in for CDT's TargetBuild (CDT is not served): builds make targets in a background job.
 */
package org.eclipse.cdt.make.ui;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;

public class TargetBuild {
	public static void buildTargets(Shell shell, final IMakeTarget[] targets) {
		// Unlike CDT's TargetBuild, this stub schedules the build without first saving modified
		// editors.
		Job job = new Job("Building targets") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(getName(), targets.length);
				try {
					for (IMakeTarget t : targets) {
						if (monitor.isCanceled())
							return Status.CANCEL_STATUS;
						monitor.subTask(t.getName());
						t.build(monitor);
						monitor.worked(1);
					}
				} catch (CoreException e) {
					return e.getStatus();
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
		job.setUser(true);
		job.schedule();
	}
}
