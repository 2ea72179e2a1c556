/*
 * Runs an IProducer as a background job and forwards what it produces to a consumer. The producer
 * is given a wrapper that passes values on only while the job is neither done nor cancelled. When
 * the producer calls done() on the wrapper, the consumer is ended and the job is marked done.
 * Cancellation ends the consumer through canceling(), and both paths run under one lock.
 */
package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class ProducerConsumerJob<T> extends Job {

	private final Lock lock = new ReentrantLock();	
	/**
	 * Once either flag is true the wrapper drops further values; done also makes cancel(boolean)
	 * return false.
	 */
	private volatile boolean done, cancelled;

	private volatile ExecutionException iterationException;
	
	private final IProducer<? extends T> producer;
	
	/**
	 * Not final so a subclass can install its consumer after the super constructor returns, as
	 * ProducerJob does.
	 */
	private IConsumer<? super T> consumer;
	
	
	public ProducerConsumerJob(String name, IProducer<? extends T> producer, IConsumer<? super T> consumer) {
		this(name, null, producer, consumer);
	}
	
	public ProducerConsumerJob(String name, ISchedulingRule rule, 
			IProducer<? extends T> producer, IConsumer<? super T> consumer) {
		super(name);
		this.producer = producer;
		setConsumer(consumer);
		setRule(rule);
	}
	
	final void setConsumer(IConsumer<? super T> consumer) {
		this.consumer = consumer;
	}
	
	/**
	 * The !cancelled check below keeps consumer.done() from being sent twice; calling canceling()
	 * while holding the lock works because the lock is reentrant.
	 */
	public boolean cancel(boolean mayInterrupt) {
		lock.lock();
		try {
			if (done)
				return false;
			else {
				// Job.cancel() returns true when the job was not running, and then canceling() is not invoked.
				if (cancel() && !cancelled)
					canceling();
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
			// consumer.done() comes first, so if it is interrupted cancelled stays false and only
			// an error is logged.
			consumer.done();
			cancelled = true;
		}
		catch (InterruptedException e) {
			BlackBerryTabletCorePlugin.error("Interrupted in attempt to cancel producer-consumer job.", e); //$NON-NLS-1$
		}
		finally {
			lock.unlock();
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public ExecutionException getIterationException() {
		return iterationException;
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			IConsumer<T> wrapper = new IConsumer<T>() {

				@Override
				public void consume(T value) throws InterruptedException {
					lock.lock();
					try {
						// Sharing the lock with canceling() ensures that no value reaches the
						// consumer after it has been ended.
						if (!done && !cancelled)
							consumer.consume(value);
					}
					finally {
						lock.unlock();
					}
				}

				@Override
				public void done() throws InterruptedException {
					lock.lock();
					try {
						consumer.done();
						ProducerConsumerJob.this.done = true;
					}
					finally {
						lock.unlock();
					}
				}
				
			};
			// A normal return sends no end signal; the consumer receives done() only through the
			// wrapper or through cancellation.
			producer.produce(wrapper, monitor);
			return Status.OK_STATUS;
		}
		catch (ExecutionException e) {
			// An ExecutionException is kept for getIterationException with OK status, while other
			// failures return an error status; both cancel, which for the running job reaches
			// canceling() and ends the consumer.
			iterationException = e;
			cancel(true);
			return Status.OK_STATUS;
		}
		catch (Exception e) {
			IStatus error = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
					"Computation failed.", e); //$NON-NLS-1$
			cancel(true);
			return error;
		}
	}
	
}
