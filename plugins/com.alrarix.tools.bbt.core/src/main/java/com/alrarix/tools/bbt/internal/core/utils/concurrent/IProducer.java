package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Iterators over the produced values end only when consumer.done() is called, by the producer or
 * through cancellation. Returning from produce() alone does not end them.
 */
public interface IProducer<V> {

	/**
	 * Produces 0 or more values, passing each one to the consumer.
	 * 
	 * @param consumer The consumer to receive each value, in turn.
	 */
	void produce(IConsumer<? super V> consumer, IProgressMonitor monitor) throws Exception;
	
}
