/*
 * Turns an IComputer or IProducer into asynchronous results: a single Future, a FutureIterator for
 * one reader, or a FutureIterable that several iterators can read. Callers start with on(),
 * optionally set a name and scheduling rule on the returned Builder, then call singleton(),
 * iterator() or iterable(). The builder forwards to private factories that create, configure and
 * schedule the matching job. Jobs built without a name are system jobs under a default name. For a
 * computer, iteration repeats compute() until the computer calls done() on the progress monitor it
 * was given.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class Futures {
    /*
     * Runs singleton computations on a single thread while the job manager
     * is suspended.
     */
    private static ExecutorService executorService = Executors.newSingleThreadExecutor();

    private Futures() {
        // hidden.
    }

    /**
     * Adapts an IComputer to ComputingJob, wrapping any exception the computer throws in an
     * ExecutionException.
     */
    private static class SingletonJob<V> extends ComputingJob<V> {
        private final IComputer<V> computer;

        private SingletonJob(String name, ISchedulingRule rule, IComputer<V> computer) {
            super(name, rule);
            this.computer = computer;
        }

        @Override
        protected V compute(IProgressMonitor monitor) throws ExecutionException {
            try {
                return computer.compute(monitor);
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }
    }

    /**
     * Calls the computer once per element; the computer ends the sequence by calling done() on the
     * monitor it receives, which wrap() intercepts.
     */
    static class IteratorJob<V> extends IteratorComputingJob<V> {
        private final IComputer<V> computer;
        /**
         * The job's monitor is wrapped once and the wrapper reused on later calls; only a
         * different monitor object, compared by identity, gets a new wrapper.
         */
        private IProgressMonitor lastWrapped, lastWrapper;
        /**
         * Separate from the parent's private flag; set when the computer calls done(), and read by
         * the iterable's computeNext override to end the capture.
         */
        boolean done;

        IteratorJob(String name, IComputer<V> computer) {
            this(name, null, computer);
        }

        IteratorJob(String name, ISchedulingRule rule, IComputer<V> computer) {
            super(name, rule);
            this.computer = computer;
        }

        /**
         * Example: a computer that returns A, then B, then calls done() during its third call
         * gives readers A, B and then the end; the third call's return value is discarded by the
         * parent's run().
         */
        protected V computeNext(IProgressMonitor monitor) throws ExecutionException {
            try {
                return computer.compute(wrap(monitor));
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }

        /**
         * Sets this class's flag and, through the parent's done(), the parent's flag, so run()
         * queues the end token once the current computeNext returns.
         */
        void iteratorDone() {
            done = true;
            done();
        }

        IProgressMonitor wrap(final IProgressMonitor monitor) {
            if (monitor != lastWrapped) {
                lastWrapped = monitor;
                lastWrapper = new IProgressMonitor() {

                    @Override
                    public void done() {
                        // Marks the end of the iteration before forwarding done() to the real
                        // monitor.
                        iteratorDone();
                        monitor.done();
                    }

                    @Override
                    public void worked(int work) {
                        monitor.worked(work);
                    }

                    @Override
                    public void subTask(String name) {
                        monitor.subTask(name);
                    }

                    @Override
                    public void setTaskName(String name) {
                        monitor.setTaskName(name);
                    }

                    @Override
                    public void setCanceled(boolean value) {
                        monitor.setCanceled(value);
                    }

                    @Override
                    public boolean isCanceled() {
                        return monitor.isCanceled();
                    }

                    @Override
                    public void internalWorked(double work) {
                        monitor.internalWorked(work);
                    }

                    @Override
                    public void beginTask(String name, int totalWork) {
                        monitor.beginTask(name, totalWork);
                    }
                };
            }
            return lastWrapper;
        }
    }

    /**
     * Builder whose singleton() calls compute() once and whose iterators call it repeatedly.
     */
    public static <V> Builder<V> on(IComputer<V> computer) {
        return new Builder.ComputerBased<V>(computer);
    }

    /**
     * Builder for pushed values; singleton() throws IllegalStateException for this kind.
     */
    public static <V> Builder<V> on(IProducer<V> producer) {
        return new Builder.ProducerBased<V>(producer);
    }
    
    private static <V> Future<V> singleton(String name, ISchedulingRule rule, final IComputer<V> computer,
            boolean hidden) {
        // A suspended job manager does not start scheduled jobs until it is resumed. The
        // computation therefore goes to the executor with a NullProgressMonitor, and its Future is
        // returned directly.
        if (Job.getJobManager().isSuspended()) {
            return executorService.submit(new Callable<V>() {
                @Override
                public V call() throws Exception {
                    return computer.compute(new NullProgressMonitor());
                }
            });
        } else {
            ComputingJob<V> result = new SingletonJob<V>(name, rule, computer);
            result.setSystem(hidden);
            result.schedule();
            return result;
        }
    }

    private static <V> FutureIterator<V> iterator(String name, ISchedulingRule rule, IComputer<V> computer,
            boolean hidden) {
        // The job is itself the iterator; the caller reads elements as run() queues them.
        final IteratorComputingJob<V> result = new IteratorJob<V>(name, rule, computer);
        result.setSystem(hidden);
        result.schedule();
        return result;
    }

    private static <V> FutureIterable<V> iterable(String name, ISchedulingRule rule, IComputer<V> computer,
            boolean hidden) {
        // ugliness to prevent final / definite assignment issues
        final FutureIterator<?>[] cancellable = new FutureIterator<?>[1];

        // Cancel and error queries on the iterable go to the job through cancellable. That slot is
        // filled before any caller receives the capture.
        final ProducerCapture<V> capture = new ProducerCapture<V>() {
            @SuppressWarnings("unchecked")
            public boolean cancel(boolean mayInterruptIfRunning) {
                return ((FutureIterator<V>) cancellable[0]).cancel(mayInterruptIfRunning);
            }

            @SuppressWarnings("unchecked")
            public boolean isCancelled() {
                return ((FutureIterator<V>) cancellable[0]).isCancelled();
            }

            @SuppressWarnings("unchecked")
            public ExecutionException getIterationException() {
                return ((FutureIterator<V>) cancellable[0]).getIterationException();
            }
        };

        // Publishes each computed element to the capture as it is produced. After the computer has
        // called done(), the capture receives its end token instead of that final value.
        final IteratorComputingJob<V> source = new IteratorJob<V>(name, rule, computer) {
            protected V computeNext(IProgressMonitor monitor) throws ExecutionException {
                V result = super.computeNext(monitor);

                try {
                    if (done) {
                        capture.done();
                    } else {
                        capture.consume(result);
                    }
                } catch (InterruptedException e) {
                    // An interrupt while publishing becomes an ExecutionException, which the
                    // parent's run() records as the iteration exception before cancelling.
                    throw new ExecutionException(e);
                }
                return result;
            }
        };

        cancellable[0] = source;
        // A job that ends without done(), because it was cancelled or the computation failed,
        // still ends the capture, so its iterators do not wait forever.
        source.addJobChangeListener(new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                try {
                    capture.done();
                } catch (InterruptedException e) {
                    // The listener cannot throw the checked exception, so the thread's interrupt
                    // flag is set again instead.
                    Thread.currentThread().interrupt();
                }
            }
        });
        source.setSystem(hidden);
        source.schedule();
        return capture;
    }

    private static <V> FutureIterator<V> iterator(String name, ISchedulingRule rule, IProducer<V> producer,
            boolean hidden) {
        // The returned job is its own iterator: its consumer fills the job's internal queue.
        ProducerJob<V> result = new ProducerJob<V>(name, rule, producer);
        result.setSystem(hidden);
        result.schedule();
        return result;
    }

    private static <V> FutureIterable<V> iterable(String name, ISchedulingRule rule, IProducer<V> producer,
            boolean hidden) {
        // The producer's values and its end go straight into the capture, which is what callers
        // iterate over.
        ProducerCapture<V> result = new ProducerCapture<V>();
        ProducerConsumerJob<V> source = new ProducerConsumerJob<V>(name, rule, producer, result);
        source.setSystem(hidden);
        source.schedule();
        return result;
    }

    /**
     * Holds the optional name and scheduling rule. Each terminal call builds and schedules a new
     * computation from the current settings, so one builder can start several independent ones.
     */
    public static abstract class Builder<V> {
        private String name;
        private ISchedulingRule rule;

        public Builder<V> named(String name) {
            this.name = name;
            return this;
        }

        /**
         * Schedule the computation in the event that parts of the workspace
         * may need to be exclusive to a given computation.
         * 
         * @param rule the scheduling rule.
         */
        public Builder<V> scheduledWithin(ISchedulingRule rule) {
            this.rule = rule;
            return this;
        }

        String name() {
            // Falls back to the localized default job name.
            return name != null ? name : Messages.Futures_defaultJobName;
        }

        boolean isHidden() {
            // An unnamed computation counts as hidden and is scheduled as a system job.
            return name == null;
        }

        ISchedulingRule rule() {
            return rule;
        }

        public abstract Future<V> singleton();

        public abstract FutureIterator<V> iterator();

        public abstract FutureIterable<V> iterable();

        private static class ComputerBased<V> extends Builder<V> {

            private IComputer<V> computer;

            ComputerBased(IComputer<V> computer) {
                this.computer = computer;
            }

            public Future<V> singleton() {
                return Futures.singleton(name(), rule(), computer, isHidden());
            }

            public FutureIterator<V> iterator() {
                return Futures.iterator(name(), rule(), computer, isHidden());
            }

            public FutureIterable<V> iterable() {
                return Futures.iterable(name(), rule(), computer, isHidden());
            }
        }

        private static class ProducerBased<V> extends Builder<V> {
            private IProducer<V> producer;

            ProducerBased(IProducer<V> producer) {
                this.producer = producer;
            }

            public Future<V> singleton() {
                throw new IllegalStateException("Cannot ensure that an IProducer would produce a singleton result.");
            }

            public FutureIterator<V> iterator() {
                return Futures.iterator(name(), rule(), producer, isHidden());
            }

            public FutureIterable<V> iterable() {
                return Futures.iterable(name(), rule(), producer, isHidden());
            }
        }

    }
}
