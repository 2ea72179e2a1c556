package com.alrarix.tools.bbt.core.utils.concurrent;

import java.util.concurrent.ExecutionException;

/**
 * A Future whose result is a collection of values from a generator.
 * <p>
 * This future completes when the generator is completely exhausted
 * (index ends, for example) or is canceled.
 * 
 * @see ComputingJob
 */

public interface FutureIterable<V> extends Iterable<V> {
    /**
     * Return an iterator over the results of this generator. 
     * @return an iterator over the generator's results.
     */
    public FutureIterator<V> iterator();
    
    /**
     * Cancel this future.
     * 
     * @param mayInterruptIfRunning whether future results that have been prepared 
	 *            or are being prepared should be interrupted.
     * @return <code>true</code> if the future was actually canceled, else <code>false</code>.
     */
    public boolean cancel(boolean mayInterruptIfRunning);
    
    /**
     * Returns <code>true</code> if the future has been canceled. 
     * 
     * @return <code>true</code> if the future has been canceled.
     */
    public boolean isCancelled();
    
    /**
     * Returns the exception thrown by the generator, if any.
     * @return the exception or null if no exception was thrown.
     */
    public ExecutionException getIterationException();    
}
