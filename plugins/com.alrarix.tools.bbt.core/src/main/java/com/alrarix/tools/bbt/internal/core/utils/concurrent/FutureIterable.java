package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import java.util.concurrent.ExecutionException;

/**
 * An Iterable whose values come from a background producer. Cancellation and producer failure are
 * reported on the iterable, so every iterator shares that state.
 */
public interface FutureIterable<V> extends Iterable<V> {

	/**
	 * The return type is narrowed so callers get the timed hasNext and next without casting.
	 */
	@Override
	FutureIterator<V> iterator();
	
	/**
	 * Attempts to cancel the iteration.
	 * 
	 * Cancellation tells the underlying producer to stop producing iterated values.  However,
	 * {@link FutureIterator#next()} and {@link FutureIterator#next(long, TimeUnit)} continue
	 * to iterate over values in any existing queue of produced values.  Sometime after cancel()
	 * returns, that queue will drain, and {@link FutureIterator#hasNext()} and 
	 * {@link FutureIterator#hasNext(long, TimeUnit)} will begin returning {@code false}. 
	 * 
	 */
	boolean cancel(boolean mayInterruptIfRunning);
	
	/**
	 * Test whether production has been cancelled.
	 */
	boolean isCancelled();
	
	/**
	 * If production has been cancelled because an exception was thrown by the underlying 
	 * producer, the (wrapped) exception that was thrown will be returned.  Otherwise, 
	 * if the iteration completed normally or was cancelled by the user, or production 
	 * is still continuing, returns {@code null}.  
	 */
	ExecutionException getIterationException();
	
}
