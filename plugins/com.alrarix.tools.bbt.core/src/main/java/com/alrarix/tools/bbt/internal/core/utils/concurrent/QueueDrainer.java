/*
 * Presents a blocking queue as an iterator: producers put values and finally the object from
 * endToken(), while a consumer calls hasNext then next, which take one element at a time into
 * preparedNext. Once the end token is taken, whether a producer or cancel put it, iteration is
 * over. The timed variants wait at most the given time for an element.
 */
package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class QueueDrainer<V> implements FutureIterator<V>
{
    private final BlockingQueue<V> queue;
    // Sentinel placed in the queue to mark the end of the values
    private final V endToken = (V)new Object();
    /**
     * Holds an element taken but not yet returned, with null meaning none is prepared; once it
     * holds the end token it stays, so later hasNext calls return false without taking again.
     */
    private V preparedNext;
    private volatile boolean cancelled;

    QueueDrainer(BlockingQueue<V> queue)
    {
        this.queue = queue;
    }

    V endToken()
    {
        return endToken;
    }

    public boolean hasNext()
    {
        if (preparedNext == null)
            for (;;)
            {
                try
                {
                    preparedNext = queue.take();
                    break;
                }
                catch (InterruptedException eInterrupted)
                {
                    // keep waiting until a value or the end token arrives
                    Thread.interrupted();
                }
            }
        // Identity check, so only the sentinel object itself ends iteration.
        return (preparedNext != endToken());
    }

    public boolean hasNext(long timeout, TimeUnit unit)
        throws InterruptedException, TimeoutException
    {
        if (preparedNext == null)
        {
            preparedNext = queue.poll(timeout, unit);
            // On timeout preparedNext stays null, so a later call polls again.
            if (preparedNext == null)
                throw new TimeoutException();
        }
        return (preparedNext != endToken());
    }

    public V next()
    {
        if (!hasNext())
            throw new NoSuchElementException();
        V result = preparedNext;
        // Clearing it makes the next hasNext take a fresh element.
        preparedNext = null;
        return result;
    }

    public V next(long timeout, TimeUnit unit)
        throws InterruptedException, TimeoutException
    {
        if (!hasNext(timeout, unit))
            throw new NoSuchElementException();
        V result = preparedNext;
        preparedNext = null;
        return result;
    }

    public void remove()
    {
        throw new UnsupportedOperationException("remove");
    }

    public boolean cancel(boolean mayInterrupt)
    {
        boolean result = false;
        if (!cancelled)
        {
            try
            {
                // On a full bounded queue put blocks; if interrupted, cancelled stays false and
                // false is returned, so cancel can be retried.
                queue.put(endToken());
                cancelled = true;
                result = true;
            }
            catch (InterruptedException eInterrupted)
            {
            }
        }
        return result;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    public ExecutionException getIterationException()
    {
        return null;
    }
}
