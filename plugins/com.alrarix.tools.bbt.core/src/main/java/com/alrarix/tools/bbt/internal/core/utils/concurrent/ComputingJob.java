/*
 * Runs a computation as a background job and hands its result out through the Future interface.
 * run() calls compute() without holding the lock. It then publishes the value under the lock,
 * unless the job was cancelled first, and wakes every waiting get(). cancel(boolean) and
 * canceling() set the cancelled flag under the same lock and signal the same condition. So a
 * blocked get() wakes on either outcome, and it returns null instead of a value once the job is
 * cancelled.
 */
package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public abstract class ComputingJob<T> extends Job implements Future<T> {

	private final Lock lock = new ReentrantLock();
	private final Condition cond = lock.newCondition();
	
	/**
	 * Both flags are written only while holding the lock, and each write checks the other flag
	 * first, so at most one of them ever becomes true; volatile lets isDone and isCancelled read
	 * them without locking.
	 */
	private volatile boolean done, cancelled;
	/**
	 * Guarded by the lock and assigned before done is set, so any get() that sees done also sees
	 * the value.
	 */
	private T result;
	
	public ComputingJob(String name) {
		this(name, null);
	}
	
	public ComputingJob(String name, ISchedulingRule rule) {
		super(name);
		setRule(rule);
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		lock.lock();
		try {
			if (done)
				return false;
			else {
				// For a running job Job.cancel() returns false and the job framework calls
				// canceling(), which sets the flag instead; either way this method reports true
				// while no result has been published.
				if (cancel()) {
					cancelled = true;
					cond.signalAll();
				}
				return true;
			}
		}
		finally {
			lock.unlock();
		}
	}
	
	@Override
	protected void canceling() {
		lock.lock();
		try {
			if (!done) {
				cancelled = true;
				cond.signalAll();
			}
		}
		finally {
			lock.unlock();
		}
	}
	
	@Override
	public T get() throws InterruptedException, ExecutionException {
		lock.lockInterruptibly();
		try {
			for (;;) {
				if (cancelled)
					return null;
				if (done)
					return result;
				cond.await();
			}				
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		// The deadline is fixed once, e.g. a timeout of 2 SECONDS gives now plus 2000 ms, and each
		// wakeup recomputes what remains, so spurious wakeups never stretch the total wait.
		long expiry = System.currentTimeMillis() + unit.toMillis(timeout);
		lock.lockInterruptibly();
		try {
			for (;;) {
				if (cancelled)
					return null;
				if (done)
					return result;
				long toWait = expiry - System.currentTimeMillis();
				if (toWait < 0)
					throw new TimeoutException();
				cond.await(toWait, TimeUnit.MILLISECONDS);
			}				
		}
		finally {
			lock.unlock();
		}
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public boolean isDone() {
		return done;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			// Computing outside the lock lets cancel() and canceling() take the lock during a long
			// computation.
			T computed = compute(monitor);
			lock.lock();
			try {
				if (!cancelled) {
					result = computed;
					done = true;
					cond.signalAll();
				}
			}
			finally {
				lock.unlock();
			}
			return Status.OK_STATUS;
		}
		catch (Exception e) {
			IStatus error = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
					"Computation failed.", e); //$NON-NLS-1$
			// A failed computation cancels the job, so waiting get() calls wake and return null;
			// the exception appears only in the returned status.
			cancel(true);
			return error;
		}
	}
	
	protected abstract T compute(IProgressMonitor monitor) throws ExecutionException;

}
