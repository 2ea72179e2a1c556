/*
 * Runs an IProducer as an Eclipse job and forwards what it produces to a consumer. run() hands the
 * producer a wrapper that passes values on under the job's lock, but only while neither done nor
 * cancelled. The wrapper records done after forwarding the end. Cancelling also calls the
 * consumer's done(), so the consumer learns of the end when the job is cancelled. An
 * ExecutionException from the producer is kept as the iteration exception; any other exception
 * yields an error status.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class ProducerConsumerJob<T> extends Job {

    private final Lock lock = new ReentrantLock();
    private volatile boolean done, cancelled;
    private volatile ExecutionException iterationException;
    private final IProducer<? extends T> producer;
    /**
     * Not final because a subclass may need to build its consumer after this constructor has run;
     * see setConsumer.
     */
    private IConsumer<? super T> consumer;

    public ProducerConsumerJob(String name, IProducer<? extends T> producer, IConsumer<? super T> consumer) {
        this(name, null, producer, consumer);
    }

    public ProducerConsumerJob(String name, ISchedulingRule rule, IProducer<? extends T> producer,
            IConsumer<? super T> consumer) {
        super(name);
        this.producer = producer;
        setConsumer(consumer);
        setRule(rule);
    }

    /**
     * ProducerJob calls this right after the super constructor and before scheduling; run() and
     * canceling() use whichever consumer is set.
     */
    final void setConsumer(IConsumer<? super T> consumer) {
        this.consumer = consumer;
    }
    
    public boolean cancel(boolean mayInterruptIfRunning) {
        lock.lock();
        try {
            if (done) {
                return false;
            } else {
                // A successful cancel() means the job never ran, so canceling() is called here to
                // end the consumer; the cancelled check keeps the consumer from being ended twice.
                if (cancel() && !cancelled) {
                    canceling();
                }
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
            // Ends the consumer before marking cancelled. If that is interrupted, cancelled stays
            // false and the error is only logged.
            consumer.done();
            cancelled = true;
        } catch (InterruptedException e) {
            // ugly, but in this case we can't fail.  
            BlackBerryTabletCorePlugin.error(
                "Interrupted in attempt to cancel producer-consumer job.", e);
        } finally {
            lock.unlock();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public ExecutionException getIterationException() {
        return iterationException;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        try {
            IConsumer<T> wrapper = new IConsumer<T>() {

                @Override
                public void consume(T value) throws InterruptedException {
                    lock.lock();
                    try {
                        // Values that arrive after the end or a cancel are dropped, so the
                        // consumer receives nothing after its done().
                        if (!(done || cancelled)) {
                            consumer.consume(value);
                        }
                    } finally {
                        lock.unlock();
                    }
                }

                @Override
                public void done() throws InterruptedException {
                    lock.lock();
                    try {
                        consumer.done();
                        done = true;
                    } finally {
                        lock.unlock();
                    }                    
                }
            };
            producer.produce(wrapper, monitor);
            return Status.OK_STATUS;
        } catch (ExecutionException e) {
            // it's OK to throw exceptions during the iteration, it's just how things work.
            iterationException = e;
            cancel(true);
            return Status.OK_STATUS;
        } catch (Exception e) {
            // but if the job fails to run, the users must know.
            IStatus result = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", "Computation failed.", e);
            cancel(true);
            return result;
        }
    }
}
