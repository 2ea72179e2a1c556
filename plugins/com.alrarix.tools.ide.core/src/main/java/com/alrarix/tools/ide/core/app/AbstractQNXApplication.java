/*
 * Runs a subclass's application body inside a fixed start sequence: preStart, then, when
 * requiresWorkspace returns true, a lock on the platform instance location, then doStart. Whatever
 * doStart returns or throws, the finally block saves the workspace and releases the lock if one
 * was taken. It then waits up to 30 seconds for queued background jobs. Lock failures are reported
 * on standard error and end the launch with EXIT_FAIL_NO_DIALOG before doStart runs.
 */
package com.alrarix.tools.ide.core.app;

import com.alrarix.tools.ide.core.QNXIdePlugin;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Base class for all Eclipse applications that are part of this deliverable.
 */
public abstract class AbstractQNXApplication implements IApplication {
	protected static Object EXIT_FAIL = 1;
	/**
	 * Returned for every workspace-lock failure in start; its value is IApplication.EXIT_RELAUNCH.
	 */
	protected static Object EXIT_FAIL_NO_DIALOG = EXIT_RELAUNCH;

	@Override
	public final Object start(IApplicationContext context) throws Exception {

		preStart();
		
		final boolean lockWorkspace = this.requiresWorkspace();
		Location instLoc = null;
		boolean locked = false;
		if (lockWorkspace) {
			instLoc = Platform.getInstanceLocation();
			if (instLoc == null) {
				System.err.println("Could not lock the workspace because the workspace is not defined."); //$NON-NLS-1$
				return EXIT_FAIL_NO_DIALOG;
			}
			try {
				locked = instLoc.lock();
			} catch (Exception x) {
				System.err.println("Error: an unexpected failure occurred in attempting to lock the workspace: " + x.getLocalizedMessage()); //$NON-NLS-1$
				return EXIT_FAIL_NO_DIALOG;
			}
		}

		// Reached with locked still false only when locking was requested and instLoc.lock()
		// returned false.
		if (locked == false && lockWorkspace) {
			/* Could not lock workspace. */
			System.err.println("Error: the workspace is locked by another application and cannot be used."); //$NON-NLS-1$
			return EXIT_FAIL_NO_DIALOG;
		} else {
			try {
				return doStart(context); 
			}
			finally {
				if (lockWorkspace) {
					try {
						// The save runs before release so the lock still covers the write. If the
						// save throws, the inner finally still releases the lock, and the
						// exception overrides any value doStart returned.
						ResourcesPlugin.getWorkspace().run(new IWorkspaceRunnable() {
							@Override
							public void run(IProgressMonitor monitor) throws CoreException {
								ResourcesPlugin.getWorkspace().save(true, monitor);
							}
						}, new NullProgressMonitor());
					} finally {
						instLoc.release();
					}
				}
				// Runs after the lock is released, so queued jobs are drained without holding the
				// workspace.
				waitForPendingJobs();
			}
		}

	}

	/**
	 * Runs before any lock is taken, so an exception thrown here ends start before the workspace
	 * is touched.
	 */
	protected void preStart() throws Exception {
		//  Subclasses may override.
	}

	/**
	 * Return false to skip both locking and saving the workspace.
	 */
	protected boolean requiresWorkspace() {
		return true;
	}

	/**
	 * Its return value becomes start's result unless the workspace save in the finally block
	 * throws.
	 */
	protected abstract Object doStart(IApplicationContext context) throws Exception;


	/**
	 * Suspends the job manager so no new jobs start, then joins all job families (null) on a
	 * separate thread so the wait can be bounded. After 30 seconds a warning is logged and that
	 * thread is interrupted through cancel(true); interruption and execution failures are ignored,
	 * and shutdownNow ends the executor in every case.
	 */
	private void waitForPendingJobs() {
		ExecutorService extService = Executors.newSingleThreadExecutor();
		Future<?> future = extService.submit(new Runnable() {
			@Override
			public void run() {
				IJobManager manager = Job.getJobManager();
				manager.suspend();
				try {
					manager.join(null, new NullProgressMonitor());
				} catch (OperationCanceledException e) {
				} catch (InterruptedException e) {
				}
			}
		});
		try {
			future.get(30, TimeUnit.SECONDS);
		} catch (InterruptedException | ExecutionException e) {
		} catch (TimeoutException e) {
			QNXIdePlugin.log(new Status(IStatus.WARNING, QNXIdePlugin.getUniqueIdentifier(), "Timed out waiting for background jobs to finish.")); //$NON-NLS-1$
			future.cancel(true);
		} finally {
			extService.shutdownNow();
		}
	}


	@Override
	public void stop() {
		//  Nothing to do.
	}
}
