/*
 * Runs a computation repeatedly as a background job and exposes the results as a blocking
 * iterator. Each value from computeNext() goes into a queue, and hasNext and next read that queue
 * through the delegate. The loop ends when the computation calls done(), when the job is
 * cancelled, or when computeNext() throws. In every case the end token is queued, so readers see
 * the iteration finish.
 */
package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public abstract class IteratorComputingJob<T> extends Job implements FutureIterator<T> {

	private final Lock lock = new ReentrantLock();	
	/**
	 * done is set only by done(), cancelled only by canceling(); run() reads both under the lock
	 * after every computeNext().
	 */
	private volatile boolean done, cancelled;
	
	private volatile ExecutionException iterationException;
	
	private final BlockingQueue<T> prepared = new LinkedBlockingQueue<>();
	private final FutureIterator<T> delegate = new QueueDrainer<>(prepared);
	/**
	 * The marker is taken from the drainer itself, so the token this job queues is the one the
	 * drainer treats as the end.
	 */
	private final T endToken = ((QueueDrainer<T>) delegate).endToken();
	
	public IteratorComputingJob(String name) {
		this(name, null);
	}

	public IteratorComputingJob(String name, ISchedulingRule rule) {
		super(name);
		setRule(rule);
	}
	
	@Override
	public boolean cancel(boolean mayInterrupt) {
		lock.lock();
		try {
			if (done)
				return false;
			else {
				// Job.cancel() returns true when the job was not running, and then run() will not queue the end token.
				if (cancel())
					prepared.add(endToken);
				// Returns true whenever done() has not been called, even when a running job stops
				// only after its current computeNext() returns.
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
			cancelled = true;
		}
		finally {
			lock.unlock();
		}
	}
	
	@Override
	public boolean hasNext() {
		return delegate.hasNext();
	}

	@Override
	public boolean hasNext(long timeout, TimeUnit unit)
			throws InterruptedException, TimeoutException {
		return delegate.hasNext(timeout, unit);
	}
	
	@Override
	public T next() {
		return delegate.next();
	}

	@Override
	public T next(long timeout, TimeUnit unit) throws InterruptedException,
			TimeoutException {
		return delegate.next(timeout, unit);
	}
	
	@Override
	public void remove() {
		delegate.remove();
	}

	@Override
	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public ExecutionException getIterationException() {
		return iterationException;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			while (true) {
				// A value from the call during which done() ran is discarded. Example: the
				// computer returns a and b, then on its third call calls done() and returns null,
				// and the queue holds a, b, end token.
				T next = computeNext(monitor);
				lock.lock();
				try {
					if (done || cancelled) {
						prepared.put(endToken);
						return Status.OK_STATUS;
					}
					else {
						prepared.put(next);
					}
				}
				finally {
					lock.unlock();
				}
			}
		}
		catch (ExecutionException iterationError) {
			// An ExecutionException is kept for getIterationException and still ends with OK
			// status. Other exceptions return an error status. Both queue the end token
			// themselves, since cancel() on a running job adds none.
			iterationException = iterationError;
			cancel(true);
			prepared.add(endToken);
			return Status.OK_STATUS;
		}
		catch (Exception e) {
			IStatus error = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
					"Computation failed.", e); //$NON-NLS-1$
			cancel(true);
			prepared.add(endToken);
			return error;
		}
	}
	
	protected abstract T computeNext(IProgressMonitor monitor) throws ExecutionException;
	
	/**
	 * Returns null so a computeNext() can end with return done(); the flag takes effect once that
	 * call returns.
	 */
	protected final T done() {
		lock.lock();
		try {
			done = true;			
			return null;
		}
		finally {
			lock.unlock();
		}
	}

}
