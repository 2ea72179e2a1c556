/*
 * Background job that produces a DataHolder for one profiler URI. It reuses DataManager's cached
 * holder when that holder is non-empty and the URI is in sync, and builds a new one otherwise.
 * Progress is split 10 to 90 between the cache check and the build. After a successful load the
 * job's uri is replaced by the loaded holder's URI, which also changes the family that belongsTo
 * matches.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.core.profdata.DataManager;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.IProgressConstants;

public class DataLoadingJob extends Job {

	protected IProfilerURI uri;
	protected IStatus status;

	public DataLoadingJob(IProfilerURI uri) {
		super("Profiler Data Aggregation"); //$NON-NLS-1$
		this.uri = uri;
		setPriority(LONG);
		setUser(false);
		setSystem(false);
		setProperty(IProgressConstants.ICON_PROPERTY, UtilsUIPlugin.getDefault().getImage("icons/clcl16/clock16.gif"));
	}

	public boolean belongsTo(Object family) {
		if (family.equals(uri))
			return true;
		return false;
	} 

	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Profiler Data Aggregation", 100); //$NON-NLS-1$

			// try to get cached data and drop it if it is empty
			DataHolder data = DataManager.getInstance().getCashed(uri);
			// An empty cached holder is also removed from the manager, so the build below runs and
			// the empty holder is not found again.
			if (data != null && data.isEmpty()) {
				DataManager.getInstance().forget(uri);
				data = null;
			}

			if (monitor.isCanceled() == false) {
				monitor.worked(10);

				if (data == null || !uri.isInSync()) {
					// if in sync (no changes) then the data does not need
					// to be loaded again
					data = DataManager.getInstance().buildUri(uri, new SubProgressMonitor(monitor, 90));
				} else {
					monitor.worked(90);
				}
				uri = data.getUri();
				status = Status.OK_STATUS;
			}

			// Cancellation replaces OK even when it arrives after the build has finished.
			if (monitor.isCanceled()) {
				status = Status.CANCEL_STATUS;
			}
		} catch (Exception e) {
			// Any exception, including one from buildUri, becomes the activator's error status
			// instead of escaping the job.
			status = Activator.getDefault().getErrorStatus(e);
		} finally {
			monitor.done();
		}
		return status;
	}
}
