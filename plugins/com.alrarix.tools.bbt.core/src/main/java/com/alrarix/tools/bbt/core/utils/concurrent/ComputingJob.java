/*
 * Runs a computation as an Eclipse job and exposes its single result through the Future interface.
 * run() calls the subclass's compute() on the job thread, then, under the shared lock, either
 * publishes the result and sets done, or drops it if the future was cancelled first. Threads in
 * get() wait on the condition until done or cancelled turns true. Cancellation reaches them from
 * cancel() when the job never started, or from the canceling() hook while it runs.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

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
	/* Development note:
	 * Work interruption is protected by the following invariant:
	 * 
	 * (1) nothing can complete the future until such time as it
	 * 	   has the lock and cancelled is false
	 * 
	 * (2) done will never go from false to true unless the lock is
	 * 	   held
	 * 
	 */
	
	private final Lock lock = new ReentrantLock();
	/**
	 * Signalled each time done or cancelled becomes true, waking every thread blocked in get().
	 */
	private final Condition cond = lock.newCondition();
	private volatile boolean done, cancelled;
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
			if (done) {
				return false;
			} else {
				// When the framework's cancel() succeeds the job did not start, so run() will
				// never set done and setting cancelled here is what releases waiters.
				if (cancel()) {
					cancelled = true;
					cond.signalAll();
				}
				return true;
			}
		} finally {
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
		} finally {
			lock.unlock();
		}
	}

	@Override
	public T get() throws InterruptedException, ExecutionException {
		lock.lockInterruptibly();
		try {
			for (;;) {
				// done and cancelled are never both true, because each is set only under the lock
				// while the other is false; a cancelled future yields null.
				if (cancelled) return null;
				else if (done) return result;
				else 
					cond.await();
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public T get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		// Example: a 2 second timeout gives an expiry 2000 ms from now; each wakeup recomputes the
		// remaining wait, and once that is negative a TimeoutException is thrown.
		long expiry = System.currentTimeMillis() + unit.toMillis(timeout);
		lock.lockInterruptibly();
		try {
			for (;;) {
				if (cancelled) return null;
				else if (done) return result;
				else {
					long toWait = expiry - System.currentTimeMillis();
					if (toWait < 0) throw new TimeoutException();
					
					cond.await(toWait, TimeUnit.MILLISECONDS);
				}
			}
		} finally {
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
			// Computed outside the lock so that cancel() and get() are not held up by a long
			// computation.
			T computed = compute(monitor);
			lock.lock();
			try {
				if (!cancelled) {
					this.result = computed;
					done = true;
					cond.signalAll();
				}
				return Status.OK_STATUS;
			} finally {
				lock.unlock();
			}
		} catch (Exception e) {
			IStatus result = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", "Computation failed.", e);
			cancel(true);
			return result;
		}
	}
	
	protected abstract T compute(IProgressMonitor monitor) throws ExecutionException;
}
