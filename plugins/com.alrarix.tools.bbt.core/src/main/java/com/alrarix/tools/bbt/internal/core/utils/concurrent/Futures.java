package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import com.alrarix.tools.bbt.internal.core.nls.Messages;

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

/**
 * Runs computations and producers as background jobs.
 * 
 * To execute a task, use on() to create a Builder, (optionally) name it using named() 
 * and/or schedule it within a rule using scheduledWithin(), then create the task: 
 * singleton() for a task that returns a single result, iterator() for a FutureIterator 
 * over the produced values, or iterable() for a FutureIterable over them.  Tasks 
 * without a name run as system jobs.
 * 
 * Tasks can be based either on IComputer or IProducer instances.  An IProducer cannot 
 * be used for a singleton task.
 * 
 * While the job manager is suspended, singleton tasks are run on a background thread 
 * from an ExecutorService instead of as jobs, and the rule is ignored.
 *
 */
public class Futures {

	/**
	 * This executor has a single thread, so singleton tasks submitted while the job manager is
	 * suspended run one at a time, in submission order.
	 */
	private static ExecutorService executorService = Executors.newSingleThreadExecutor();
		
	private Futures() {
		
	}
	
	/**
	 * Returns a task builder for tasks based on a computation.
	 * 
	 * @param <V> The type of values that will be computed.
	 * @param computer The computation defining the task.
	 * @return The task builder.
	 */
	public static <V> Builder<V> on(IComputer<V> computer) {
		return new Builder.ComputerBased<>(computer);
	}
	
	/**
	 * Returns a task builder for tasks based on a producer of multiple results.
	 * 
	 * @param <V> The type of values that will be produced.
	 * @param producer The producer defining the task.
	 * @return The task builder.
	 */
	public static <V> Builder<V> on(IProducer<V> producer) {
		return new Builder.ProducerBased<>(producer);
	}
		
	/**
	 * Name and rule are optional. Without a name the job is a system job and gets the default job
	 * name.
	 */
	public abstract static class Builder<V> {
		
		private String name;
		private ISchedulingRule rule;
		
		public Builder<V> named(String name) {
			this.name = name;
			return this;
		}
		
		public Builder<V> scheduledWithin(ISchedulingRule rule) {
			this.rule = rule;
			return this;
		}
		
		String name() {
			return (name != null ? name : Messages.Futures_defaultJobName);
		}
		
		boolean isHidden() {
			if (name == null)
				return true;
			else
				return false;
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
			
			@Override
			public Future<V> singleton() {
				return Futures.singleton(name(), rule(), computer, isHidden());
			}

			@Override
			public FutureIterator<V> iterator() {
				return Futures.iterator(name(), rule(), computer, isHidden());
			}

			@Override
			public FutureIterable<V> iterable() {
				return Futures.iterable(name(), rule(), computer, isHidden());
			}
			
		}
		
		private static class ProducerBased<V> extends Builder<V> {
			
			private IProducer<V> producer;
			
			ProducerBased(IProducer<V> producer) {
				this.producer = producer;
			}

			@Override
			public Future<V> singleton() {
				// A producer may emit zero or many values, so it cannot back a single-valued
				// Future.
				throw new IllegalStateException("Cannot ensure that an IProducer would produce a singleton result."); //$NON-NLS-1$
			}

			@Override
			public FutureIterator<V> iterator() {
				return Futures.iterator(name(), rule(), producer, isHidden());
			}

			@Override
			public FutureIterable<V> iterable() {
				return Futures.iterable(name(), rule(), producer, isHidden());
			}
			
		}
		
	}
	
	private static <V> Future<V> singleton(String name, ISchedulingRule rule, final IComputer<V> computer, boolean hidden) { 
		// Scheduled jobs do not run while the job manager is suspended, so get() would wait until
		// it resumes. The executor path avoids that, but it ignores the rule. It also passes a
		// NullProgressMonitor, so the computation cannot see cancellation through its monitor.
		if (Job.getJobManager().isSuspended())
			return executorService.submit(new Callable<V>() {
				public V call() throws Exception {
					return computer.compute(new NullProgressMonitor());
				}
			});
		else {
			ComputingJob<V> result = new SingletonJob<>(name, rule, computer);
			result.setSystem(hidden);
			result.schedule();
			return result; 
		}
	}
	
	private static <V> FutureIterator<V> iterator(String name, ISchedulingRule rule, IComputer<V> computer, boolean hidden) {
		IteratorComputingJob<V> result = new IteratorJob<>(name, rule, computer);
		result.setSystem(hidden);
		result.schedule();
		return result; 
	}
	
	private static <V> FutureIterable<V> iterable(String name, ISchedulingRule rule, final IComputer<V> computer, boolean hidden) {
		// The capture and the job refer to each other. The one-element array lets the capture
		// forward cancel, isCancelled and getIterationException to the job, which is assigned only
		// after the capture exists.
		final FutureIterator<V> cancellable[] = new FutureIterator[1];
		final ProducerCapture<V> capture = new ProducerCapture<V>() {
			@Override
			public boolean cancel(boolean mayInterrupt) {
				return cancellable[0].cancel(mayInterrupt);
			}

			@Override
			public boolean isCancelled() {
				return cancellable[0].isCancelled();
			}

			@Override
			public ExecutionException getIterationException() {
				return cancellable[0].getIterationException();
			}
		};
		IteratorComputingJob<V> source = new IteratorJob<V>(name, rule, computer) {
			@Override
			protected V computeNext(IProgressMonitor monitor) throws ExecutionException {
				// Each value is also fed into the capture. Once the computer has called done() on
				// its monitor, the end token goes in instead, and the value from that final call
				// is not captured.
				V result = super.computeNext(monitor);
				try {
					if (done)
						capture.done();
					else
						capture.consume(result);
				}
				catch (InterruptedException e) {
					// Wrapping the interrupt routes it through run()'s ExecutionException handler.
					// That handler records it as the iteration exception and cancels the job.
					throw new ExecutionException(e);
				}
				return result;
			}
		};
		cancellable[0] = source;
		// A job that ends without done(), because it was cancelled or the computation failed,
		// still ends the capture, so its iterators do not wait forever.
		source.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				try {
					capture.done();
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		});
		source.setSystem(hidden);
		source.schedule();
		return capture; 	
	}
	
	private static <V> FutureIterator<V> iterator(String name, ISchedulingRule rule, IProducer<V> producer, boolean hidden) {
		ProducerJob<V> result = new ProducerJob<>(name, rule, producer);
		result.setSystem(hidden);
		result.schedule();
		return result;
	}
	
	private static <V> FutureIterable<V> iterable(String name, ISchedulingRule rule, IProducer<V> producer, boolean hidden) {
		ProducerCapture<V> result = new ProducerCapture<>();
		ProducerConsumerJob<V> source = new ProducerConsumerJob<>(name, rule, producer, result);
		source.setSystem(hidden);
		source.schedule();
		return result; 
	}

	private static class SingletonJob<V> extends ComputingJob<V> {

		private final IComputer<V> computer;
		
		
		private SingletonJob(String name, ISchedulingRule rule,
				IComputer<V> computer) {
			super(name, rule);
			this.computer = computer;
		}
		
		@Override
		protected V compute(IProgressMonitor monitor) throws ExecutionException {
			try {
				return computer.compute(monitor);
			}
			catch (Exception e) {
				throw new ExecutionException(e);
			}
		}
		
	}

	/**
	 * Calls the computer repeatedly, one value per call, until the computer calls done() on the
	 * monitor it was given.
	 */
	static class IteratorJob<V> extends IteratorComputingJob<V> {

		private final IComputer<V> computer;
		
		
		IteratorJob(String name, IComputer<V> computer) {
			this(name, null, computer);
		}
		
		IteratorJob(String name, ISchedulingRule rule, IComputer<V> computer) {
			super(name, rule);
			this.computer = computer;
		}
		
		@Override
		protected V computeNext(IProgressMonitor monitor) throws ExecutionException {
			try {
				return computer.compute(wrap(monitor));
			}
			catch (Exception e) {
				throw new ExecutionException(e);
			}
		}
		
		/**
		 * Sets this class's own flag, which the iterable's override reads, and then the base
		 * class's done state.
		 */
		void iteratorDone() {
			done = true;
			done();
		}
		
		/**
		 * The wrapper is cached per monitor, so every compute call in one run gets the same
		 * wrapper object.
		 */
		private IProgressMonitor lastWrapped, lastWrapper;
		
		boolean done;
		
		/**
		 * Wraps the monitor so that the computer ends the iteration by calling done() on it.
		 */
		IProgressMonitor wrap(final IProgressMonitor monitor) {
			if (monitor != lastWrapped) {
				lastWrapped = monitor;
				lastWrapper = new IProgressMonitor() {
					public void done() {
						iteratorDone();
						monitor.done();
					}
					public void worked(int work) {
						monitor.worked(work);
					}
					public void subTask(String name) {
						monitor.subTask(name);
					}
					public void setTaskName(String name) {
						monitor.setTaskName(name);
					}
					public void setCanceled(boolean value) {
						monitor.setCanceled(value);
					}
					public boolean isCanceled() {
						return monitor.isCanceled();
					}
					public void internalWorked(double work) {
						monitor.internalWorked(work);
					}
					public void beginTask(String name, int totalWork) {
						monitor.beginTask(name, totalWork);
					}
				}; 
			}
			return lastWrapper;
		}
		
	}
	
}
