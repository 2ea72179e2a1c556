/*
 * Polls the execution time view and reloads its current URI once that URI is no longer in sync. A
 * single self-rescheduling job runs every refreshRate milliseconds while a view is attached. Each
 * pass does nothing unless updating is on, the view is visible and the data is stale; otherwise it
 * schedules the view's open job and waits for the EV_UPDATE jobs before returning. stop only
 * pauses the work, while dispose ends the rescheduling.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.ui.ProfilerTracing;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.services.IDisposable;

public class DataUpdater implements IDisposable {

	private volatile ExecutionTimeView view;
	protected long refreshRate = 3000;
	private boolean needUpdate;

	
	public DataUpdater(ExecutionTimeView executionTimeView) {
		view = executionTimeView;
		// The job field is initialized before this constructor body runs, so it already exists
		// here.
		updateViewJob.schedule();
	}

	private Job updateViewJob = new Job("Execution Time View Dynamic Update") {

		@Override
		protected IStatus run(IProgressMonitor monitor) {

			try {
				final ExecutionTimeView view = DataUpdater.this.view;
				if (view == null) {
					return Status.OK_STATUS;
				}
				if (isNeedUpdate() == false) {
					return Status.OK_STATUS;
				}

				if (view.isVisible() == false) {
					return Status.OK_STATUS;
				}

				IProfilerURI currentUri = view.getCurrentUri();
				if (currentUri.isInSync()) {
					return Status.OK_STATUS;
				}

				ProfilerTracing.trace("EVENT REFRESH:"+currentUri);
				Job job = view.openJob(currentUri, null);
				job.schedule();
				try {
					// wait for the view update jobs to finish
					Job.getJobManager().join(view.EV_UPDATE, monitor);
				} catch (InterruptedException e) {
					// ignore
				}
				return Status.OK_STATUS;
			} finally {
				// This refers to the DataUpdater field, not the local above, so dispose ends the
				// loop. With the default 3000, the next pass starts 3 s after this one finishes.
				if (view != null) {
					this.schedule(refreshRate);
				}
			}
		}

		@Override
		public boolean belongsTo(Object family) {
			if (family == updateViewJob) {
				return true;
			}
			return false;
		}
	};

	protected boolean isNeedUpdate() {
		return needUpdate;
	}

	public void start() {
		needUpdate = true;
		// Schedules only when no instance of the job is waiting or running, so a second polling
		// loop is not started.
		Job[] jobs = Job.getJobManager().find(updateViewJob);
		if (jobs.length == 0)
			updateViewJob.schedule();
	}

	public final long getRefreshRate() {
		return refreshRate;
	}

	public final void setRefreshRate(long refreshRateInMillis) {
		this.refreshRate = refreshRateInMillis;
	}

	public void stop() {
		this.needUpdate = false;
	}

	public void dispose() {
		view = null;
		// the update job stops rescheduling itself once the view is cleared
	}

}
