/*
 * Runs submitted operations one at a time, in submission order, on an Eclipse Job that exists only
 * while the queue has work. dispatch queues an operation under the queue's lock and starts a job
 * if none is running. The job drains the queue and clears its own reference under that same lock
 * once the queue is empty, so the next dispatch starts a fresh job. Failures from operations are
 * collected and returned as one status.
 */
package com.alrarix.tools.utils;

import com.google.common.collect.Lists;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.List;
import java.util.Queue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class DispatchQueue {

	private final String name;
	private final boolean system;
	/**
	 * Both dispatch and the running job synchronize on this queue, and that lock also guards the
	 * job field.
	 */
	private Queue<IOperation> work = Lists.newLinkedList();
	private Job job;
	private ISchedulingRule rule;

	public DispatchQueue(String name) {
		this(name, null, false);
	}
	
	public DispatchQueue(String name, boolean system) {
		this(name, null, system);
	}

	public DispatchQueue(String name, ISchedulingRule rule) {
		this(name, rule, false);
	}
	
	public DispatchQueue(String name, ISchedulingRule rule, boolean system) {
		this.name = name;
		this.rule = rule;
		this.system = system;
	}

	public void dispatch(IOperation operation) {
		synchronized (work) {
			boolean wasEmpty = work.isEmpty();
			// check mergeable
			if (operation instanceof IOperation.Mergeable) {
				IOperation.Mergeable mergeable = (IOperation.Mergeable) operation;
				// The mergeable operation gets the live queue while the lock is held; a null
				// return means nothing is queued.
				operation = mergeable.merge(work);
			}
			if (operation != null) {
				work.offer(operation);
				if (wasEmpty && job == null) {
					startJob();
				}
			}
		}
	}
	
	private void startJob() {
		job = new Job(name) {
			{
				setSystem(system);
				setRule(rule);
			}
			@Override
			public boolean belongsTo(Object family) {
				// Using this queue as the family lets callers pass the queue instance to
				// job-manager calls that join or cancel by family.
				if (family == DispatchQueue.this) {
					return true;
				} else {
					return false;
				}
			}
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				List<IStatus> statuses = Lists.newArrayList();
				SubMonitor sub = SubMonitor.convert(monitor);
				monitor.beginTask(name, IProgressMonitor.UNKNOWN);
				for (;;) {
					IOperation operation;
					synchronized (work) {
						operation = work.poll();
						if (operation == null) {
							// Because job is cleared inside the lock that dispatch uses, an
							// operation offered after this point sees job as null and starts a new
							// job.
							job = null;
							break;
						}
						// Sets the remaining work to this item plus those still queued, so
						// progress adjusts as items arrive.
						sub.setWorkRemaining(1 + work.size());
					}
					String label = null;
					if (operation instanceof IOperation.Labelled) {
						label = ((IOperation.Labelled) operation).getLabel();
					}
					sub.setTaskName(label);
					// A failure is recorded and the loop goes on, so later operations still run; a
					// null exception message becomes the text "null".
					try {
						operation.execute(sub.newChild(1));
					} catch (CoreException e) {
						statuses.add(e.getStatus());
					} catch (OperationCanceledException e) {
						statuses.add(Status.CANCEL_STATUS);
					} catch (RuntimeException e) {
						statuses.add(new Status(IStatus.ERROR, "com.alrarix.tools.utils",
								String.valueOf(e.getMessage()), e));
					} finally {
						sub.worked(1);
					}
				}
				sub.done();
				return aggregate(statuses);
			}
		};
		job.schedule();
	}

	private IStatus aggregate(List<? extends IStatus> statuses) {
		IStatus result;
		// No failures give OK, exactly one is returned unchanged, and two or more are wrapped in a
		// MultiStatus that names the queue.
		switch (statuses.size()) {
		case 0:
			result = Status.OK_STATUS;
			break;
		case 1:
			result = statuses.get(0);
			break;
		default:
			result = new MultiStatus("com.alrarix.tools.utils",
					-1, Iterables2.toArray(statuses, IStatus.class), 
					NLS.bind("Problems occurred on dispatch queue \"{0}\"", name), 
					null);
			break;
		}
		return result;
	}
	
}
