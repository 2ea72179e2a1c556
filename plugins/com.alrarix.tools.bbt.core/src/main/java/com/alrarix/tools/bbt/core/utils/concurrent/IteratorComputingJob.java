/*
 * Runs an element-by-element computation as an Eclipse job and lets a caller iterate over the
 * results while they are still being produced. run() loops on the subclass's computeNext(),
 * putting each value into a blocking queue that a QueueDrainer reads for all iterator methods. The
 * loop ends once done() has been called or the job is cancelled. An end token then goes into the
 * queue so that readers stop waiting. An ExecutionException from computeNext is kept as the
 * iteration exception, while any other exception becomes an error status.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public abstract class IteratorComputingJob<T> extends Job implements FutureIterator<T> {

    private final Lock lock = new ReentrantLock();
    /**
     * Both are written under the lock and are volatile so that isCancelled() can read without it.
     */
    private volatile boolean done, cancelled;
    /**
     * Set only by run() when computeNext throws an ExecutionException; otherwise null.
     */
    private volatile ExecutionException iterationException;

    private final BlockingQueue<T> prepared = new LinkedBlockingQueue<T>();
    private final FutureIterator<T> delegate = new QueueDrainer<T>(prepared);
    /**
     * The drainer's own marker; putting it into prepared is how readers learn that no more
     * elements follow.
     */
    private final T endToken = ((QueueDrainer<T>) delegate).endToken();
    
    public IteratorComputingJob(String name) {
        this(name, null);
    }

    public IteratorComputingJob(String name, ISchedulingRule rule) {
        super(name);
        setRule(rule);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        lock.lock();
        try {
            if (done) {
                return false;
            } else {
                if (cancel()) {
                    // the job was not running, so run() will not queue the end token
                    prepared.offer(endToken);
                }
                // Returns true whenever not already done, including for a running job, which its
                // canceling() hook then marks.
                return true;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected void canceling() {
        lock.lock();
        try {
            // Only a flag: the running loop sees it after its current computeNext returns, and
            // then queues the end token.
            cancelled = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean hasNext() {
        return delegate.hasNext();
    }

    @Override
    public boolean hasNext(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        return delegate.hasNext(timeout, unit);
    }

    @Override
    public T next() {
        return delegate.next();
    }

    @Override
    public T next(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        return delegate.next(timeout, unit);
    }

    @Override
    public void remove() {
        delegate.remove();
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public ExecutionException getIterationException() {
        return iterationException;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            for (;;) {
                T next = computeNext(monitor);
                lock.lock();
                try {
                    // The value computed in the pass that set done or cancelled is dropped: if A
                    // and B are queued and the third call sets done, readers see A, B and then the
                    // end.
                    if (done || cancelled) {
                        prepared.put(endToken);
                        break;
                    } else {
                        prepared.put(next);
                    }
                } finally {
                    lock.unlock();
                }
            }
            return Status.OK_STATUS;
        } catch (ExecutionException e) {
            // it's OK to throw exceptions during the iteration, it's just how things work.
            iterationException = e;
            cancel(true);
            prepared.offer(endToken);
            return Status.OK_STATUS;
        } catch (Exception e) {
            // but if the job fails to run, the users must know.
            IStatus result = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", "Computation failed.", e);
            cancel(true);
            prepared.offer(endToken);
            return result;
        }
    }

    protected abstract T computeNext(IProgressMonitor monitor) throws ExecutionException;

    /**
     * Returns null so a subclass can end with "return done();" from computeNext. That null is
     * never queued, because run() checks done before queuing.
     */
    protected final T done() {
        lock.lock();
        try {
            done = true;
        } finally {
            lock.unlock();
        }
        return null;
    }
}
