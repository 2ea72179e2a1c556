package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * An Iterator over values delivered by a background producer. Cancellation state and any producer
 * failure can be queried on the iterator itself.
 */
public interface FutureIterator<V> extends Iterator<V> {

	/**
	 * Timed forms of hasNext and next. They declare TimeoutException for a wait that runs out and
	 * InterruptedException for an interrupted wait.
	 */
	boolean hasNext(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;
	
	V next(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;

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
