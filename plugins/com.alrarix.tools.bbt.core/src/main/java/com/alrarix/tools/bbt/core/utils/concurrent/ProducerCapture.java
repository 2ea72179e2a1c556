/*
 * Records every value a producer pushes so that any number of iterators can read the full
 * sequence, including iterators created after values arrived. consume() appends to the history and
 * to each live iterator's queue under one lock. iterator() copies the history into a new queue
 * under that same lock, so an iterator neither misses a value nor sees one twice. done() pushes an
 * end token the same way.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProducerCapture<V> implements FutureIterable<V>, IConsumer<V> {
    /**
     * A private marker object that no producer can hold, used to mark the end in every queue.
     */
    private final V endToken = (V) new Object();
    private final BlockingQueue<V> capture = new LinkedBlockingQueue<V>();
    /**
     * Weak keys let an iterator's queue drop out of the broadcast once nothing references that
     * iterator any more.
     */
    private final Map<BlockingQueue<V>, Object> drains =
        new WeakHashMap<BlockingQueue<V>, Object>();
    private final Lock lock = new ReentrantLock();
    
    @Override
    public void consume(V value) throws InterruptedException {
        lock.lockInterruptibly();
        try {
            capture.put(value);
            // and add to all active iterators.
            for (BlockingQueue<V> next : drains.keySet()) {
                next.put(value);
            }
        } finally {
            lock.unlock();
        }
    }
    
    @Override
    public void done() throws InterruptedException {
        consume(endToken);
    }
    
    /**
     * Cancellation is not supported here; the computer-based iterable in Futures overrides these
     * three methods.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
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
            drain = new LinkedBlockingQueue<V>(capture);
            drains.put(drain, Boolean.TRUE);
        } finally {
            lock.unlock();
        }
        return new QueueDrainer<V>(drain) {

            @Override
            V endToken() {
                return ProducerCapture.this.endToken;
            }
            
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return ProducerCapture.this.cancel(mayInterruptIfRunning);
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
