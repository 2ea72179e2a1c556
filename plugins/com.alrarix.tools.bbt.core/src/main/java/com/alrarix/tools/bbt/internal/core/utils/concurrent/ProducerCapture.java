/*
 * Records every value pushed into it and replays them to any number of iterators. consume()
 * appends to a master queue and to each registered drain queue. iterator() creates a drain seeded
 * with a copy of everything captured so far. done() pushes a private end marker as an ordinary
 * value, and the returned drainers recognise it as the end.
 */
package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProducerCapture<V> implements FutureIterable<V>, IConsumer<V> {

	/**
	 * A fresh private instance compared by identity, so no produced value can be mistaken for it.
	 */
	private final V endToken = (V) new Object();
	
	private final BlockingQueue<V> capture = new LinkedBlockingQueue<>();
	/**
	 * Weak keys let a drain disappear once its iterator is unreachable; the queues compare by
	 * identity, so distinct drains never collide.
	 */
	private final Map<BlockingQueue<V>, Object> drains = new WeakHashMap<>();
	private final Lock lock = new ReentrantLock();
		
	public void consume(V value) throws InterruptedException {
		lock.lockInterruptibly();
		try {
			// Holding the same lock as iterator() means each value reaches each drain exactly
			// once: values a and b, then iterator(), then c gives that drain a, b, c.
			capture.put(value);
			for (BlockingQueue<V> next : drains.keySet())
				next.put(value);				
		}
		finally {
			lock.unlock();
		}
	}
	
	public void done() throws InterruptedException {
		 consume(endToken);
	}

	/**
	 * These defaults are overridden by Futures.iterable to forward to its job; the drainers call
	 * through ProducerCapture.this, so such overrides take effect.
	 */
	@Override
	public boolean cancel(boolean mayInterrupt) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public ExecutionException getIterationException() {
		return null;
	}

	@Override
	public FutureIterator<V> iterator() {
		BlockingQueue<V> drain; 
		lock.lock();
		try {
			drain = new LinkedBlockingQueue<>(capture);
			drains.put(drain, true);
		}
		finally {
			lock.unlock();
		}
		return new QueueDrainer<V>(drain) {

			@Override
			V endToken() {
				return ProducerCapture.this.endToken;
			}

			@Override
			public boolean cancel(boolean mayInterrupt) {
				return ProducerCapture.this.cancel(mayInterrupt);
			}

			@Override
			public boolean isCancelled() {
				return ProducerCapture.this.isCancelled();
			}

			@Override
			public ExecutionException getIterationException() {
				return ProducerCapture.this.getIterationException();
			}
			
		};
	}

}
