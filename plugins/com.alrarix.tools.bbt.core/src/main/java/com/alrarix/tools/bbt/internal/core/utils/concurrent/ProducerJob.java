/*
 * Runs a producer as a job and iterates over its output directly. It installs its own consumer,
 * which puts each value into a private queue. hasNext and next read that queue through a drainer.
 * Cancellation, inherited from the parent, ends iteration by queuing the end token through this
 * consumer.
 */
package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class ProducerJob<T> extends ProducerConsumerJob<T> implements FutureIterator<T> {

	private final BlockingQueue<T> prepared = new LinkedBlockingQueue<>();
	private final FutureIterator<T> delegate = new QueueDrainer<>(prepared);
	
	/**
	 * Taken from the drainer so that the token the consumer queues is the one the drainer treats
	 * as the end.
	 */
	private final T endToken = ((QueueDrainer<T>) delegate).endToken();
	
	public ProducerJob(String name, IProducer<T> producer) {
		this(name, null, producer);
	}
	
	public ProducerJob(String name, ISchedulingRule rule, IProducer<T> producer) {
		// null is passed because createConsumer() uses this object's queue and token, which are
		// initialised only after super() returns.
		super(name, rule, producer, null);
		setConsumer(createConsumer());
	}

	private IConsumer<T> createConsumer() {
		return new IConsumer<T>() {

			@Override
			public void consume(T value) throws InterruptedException {
				prepared.put(value);
			}

			@Override
			public void done() throws InterruptedException {
				// Reached when the producer calls done() or when the job is cancelled, so
				// iteration ends once the queued values are read.
				prepared.put(endToken); 
			}
			
		};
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
	
}
