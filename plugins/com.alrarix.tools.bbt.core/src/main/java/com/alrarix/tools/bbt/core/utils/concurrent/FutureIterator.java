package com.alrarix.tools.bbt.core.utils.concurrent;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Iterator fed by a background computation, where elements may not exist yet when asked for. The
 * untimed methods wait as long as needed; the timed variants bound the wait.
 */
public interface FutureIterator<V> extends Iterator<V> {
	/**
	 * Returns <code>true</code> if the iteration has more elements.
	 * Returns <code>true</code> if the element exists, else <code>false</code> after
	 * the timeout has expired.
	 *
	 * @throws InterruptedException when the wait for a new result is interrupted.
     * @throws	TimeoutException if the timeout has expired while waiting for. 
	 */
	public boolean hasNext(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;
	
	/**	
	 * Returns the next element in the iteration.
	 * <p>
	 * If the element does not yet exist, wait for it to do so.
	 * @throws InterruptedException when the wait for a new result is interrupted.
     * @throws	TimeoutException if the timeout has expired while waiting for. 
	 */
	public V next(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException;

    /**
     * Cancel this future.
     * <p>
     * Generally, this is only successful if the future is not yet complete.
     * <p>
     * <b>Note</b>: cancellation is not guaranteed to have immediate effect.  
     * 
     * @param mayInterruptIfRunning whether work that has been completed needs to be preserved.
     * @return <code>true</code> if the future was actually canceled, else <code>false</code>.
     */
    public boolean cancel(boolean mayInterruptIfRunning);
    
    /**
     * Returns <code>true</code> if the future has been canceled. 
     * <p>
     * <b>Note</b>: cancellation is not guaranteed to have immediate effect. 
     * @return <code>true</code> if the future has been canceled.
     */
    public boolean isCancelled();
    
    /**
     * Exception that ended the generator early, or null. The jobs set it before cancelling
     * themselves, so check it once iteration stops.
     */
    public ExecutionException getIterationException();
}
