package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class is the base class for asynchronous resource change processing.
 * The class contains a queue of requested resource changes.
 *
 * @param <T> Change resource unit going into the queue.
 *
 */
public abstract class AsynchronousResourceChangeProcessor<T extends IResource> extends Job {

	/**
	 * Family ID for job sub-set reference.
	 */
	private Object fFamilyID;

	/**
	 * Resource change queue.
	 */
	private final Queue<T> fRequestedProjectUpdates = new LinkedList<T>();

	/**
	 * Concurrent data lock.
	 */
	private final Lock	lock = new ReentrantLock();

	/**
	 * Process project updates in a lazy fashion and use low priority.
	 * @param name Name of the job.
	 * @param familyID The family ID for sub-set job processing reference.
	 */
	public AsynchronousResourceChangeProcessor(String name, Object familyID) {
		super(name);
		fFamilyID = familyID;
		// Job.DECORATE is the lowest job priority, so draining the queue yields to other workspace
		// jobs.
		setPriority(Job.DECORATE);
	}

	/**
	 * Process project updates in a lazy fashion and use low priority.
	 * @param familyID The family ID for sub-set job processing reference.
	 */
	public AsynchronousResourceChangeProcessor(Object familyID) {
		this("Processing resource changes", familyID);
	}

	/**
	 * Enqueue a resource unit.
	 * <p>
	 * The unit is enqueued if it does not already exist in the queue.
	 * If the queue was empty and the unit added to the queue, the queue processing is scheduled with the job processor.
	 * @param unit Project to add to the queue.
	 */
	public void enqueue(T unit) {
		try {
			lock.lock();
			boolean schedule = false;

			// The job is scheduled only when the queue was empty before this add. A non-empty
			// queue means a run is already pending or in progress, and its loop will poll the new
			// unit. A unit already queued is skipped, so it runs once per pass however often it is
			// requested.
			schedule = fRequestedProjectUpdates.isEmpty();
			boolean wasAdded = false;
			if (!fRequestedProjectUpdates.contains(unit)) {
				wasAdded = fRequestedProjectUpdates.offer(unit);
				if (QdeCorePlugin.DEBUG_WS_OP) System.out.println("Add to queue: " + unit.toString());
			}

			if (schedule && wasAdded)
				schedule();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Run method to process the resource change requests.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		final IJobManager 			manager 		= getJobManager();
		final IResourceRuleFactory 	ruleFactory 	= ResourcesPlugin.getWorkspace().getRuleFactory();
		// Drains until poll returns null. Cancellation or an unexpected exception clears every
		// unit still queued; those units are not run.
		while (true) {
			if (monitor.isCanceled()) {
				flush();
				return new Status(Status.CANCEL, "com.alrarix.tools.ide.qde.core", "Interrupted");
			}
			Thread.yield();
			ISchedulingRule 	currentResourceRule = null;
			try {
				T uResource;
				try {
					lock.lock();
					// The lock guards only the poll, not execute, so enqueue is never blocked
					// behind long processing.
					uResource = fRequestedProjectUpdates.poll();
				} finally {
					lock.unlock();
				}
				if (uResource == null)
					break;
				// The rule is assigned before beginRule, so the finally block can pair it with
				// endRule even when beginRule throws. beginRule waits until no conflicting rule is
				// held by another thread.
				currentResourceRule = ruleFactory.createRule(uResource);
				manager.beginRule(currentResourceRule, monitor);

				try {
					// The returned status is ignored. A CoreException is logged and the loop goes
					// on with the next unit.
					execute(uResource);
				} catch (CoreException e1) {
					QdeCorePlugin.log(e1,
							"Uncaught exception in workspace resource change processor.");
				}
			} catch (OperationCanceledException e) {
				flush();
				return Status.CANCEL_STATUS;
			} catch (Exception e) {
				flush();
				return new Status(Status.ERROR, "com.alrarix.tools.ide.qde.core",
						"Unexpected exception in processing workspace resource change queue.", e);
			} finally {
				// endRule must follow beginRule even if beginRule failed
				if (currentResourceRule != null)
					manager.endRule(currentResourceRule);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * Flush the project change queue.
	 */
	private void flush() {
		lock.lock();
		try {
			fRequestedProjectUpdates.clear();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Execute processing steps on the resource unit received.
	 * @param resource Resource unit received.
	 */
	abstract public IStatus execute (final T resource) throws CoreException;

	/**
	 * Check compatibility with a family ID. i.e.: if this class matches the family ID.
	 */
	public boolean belongsTo(Object family) {
		// Identity comparison: only the same familyID object matches, not an equal one.
		if (family == fFamilyID)
			return true;
		return false;
	}
}
