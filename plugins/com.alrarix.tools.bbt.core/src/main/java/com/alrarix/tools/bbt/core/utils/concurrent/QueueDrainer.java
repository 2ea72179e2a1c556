package com.alrarix.tools.bbt.core.utils.concurrent;

import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Iterator that drains the contents of a blocking queue.
 * <p>
 * The iteration ends when an <i>end-token</i> is encountered, which is sent to the underlying queue
 * when the iterator is cancelled (users should never try to add the end token directly).
 * 
 * @param <V>
 *            the iterated elements type.
 */
class QueueDrainer<V> implements FutureIterator<V> {

	private final BlockingQueue<V> queue;

	/**
	 * A fresh Object can never be identical to a queued element, so the identity checks below tell
	 * the end token apart from real data without restricting V.
	 */
	private final V endToken = (V) new Object();

	private volatile boolean cancelled;

	private V preparedNext = null;

	QueueDrainer(final BlockingQueue<V> queue) {
		this.queue = queue;
	}

	V endToken() {
		return endToken;
	}

	public boolean hasNext() {
		// Null means nothing is buffered. Blocking queues reject nulls, so a taken value is never
		// null.
		if(preparedNext == null) {
			for(;;) {
				try {
					preparedNext = queue.take();
					break;
				}
				catch(final InterruptedException ignore) {
					// An interrupt is swallowed and the take retried, so this only returns once an
					// element or the end token arrives.
					Thread.interrupted();
				}
			}
		}
		// The end token stays buffered, so later calls keep returning false without blocking
		// again.
		return preparedNext != endToken();
	}

	public boolean hasNext(final long timeoutValue, final TimeUnit timeoutUnit)
		throws InterruptedException, TimeoutException {
		if(preparedNext == null) {
			preparedNext = queue.poll(timeoutValue, timeoutUnit);
			// poll returns null when the timeout elapses.
			if(preparedNext == null) {
				throw new TimeoutException();
			}
		}
		return preparedNext != endToken();
	}

	public V next() {
		if(!hasNext()) {
			throw new NoSuchElementException();
		}
		final V result = preparedNext;
		preparedNext = null;
		return result;
	}

	public V next(final long timeoutValue, final TimeUnit timeoutUnit) throws InterruptedException,
		TimeoutException {
		if(!hasNext(timeoutValue, timeoutUnit)) {
			throw new NoSuchElementException();
		}
		final V result = preparedNext;
		preparedNext = null;
		return result;
	}

	public void remove() {
		throw new UnsupportedOperationException("remove");
	}

	public boolean cancel(final boolean interrupt) {
		if(!cancelled) {
			try {
				queue.put(endToken());
				// This is set only after the token is queued, so an interrupted put leaves a later
				// cancel free to retry.
				cancelled = true;
				return true;
			}
			catch(final InterruptedException ignore) {
				return false;
			}
		}
		return false;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public ExecutionException getIterationException() {
		// unimplemented
		return null;
	}
}
