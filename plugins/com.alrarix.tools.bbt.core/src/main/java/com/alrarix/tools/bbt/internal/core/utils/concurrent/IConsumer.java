package com.alrarix.tools.bbt.internal.core.utils.concurrent;

public interface IConsumer<V> {

	/**
	 * Consumes one value produced by an IProducer or ProducerConsumerJob.
	 * 
	 * Producers and consumers can coordinate cancellation by calling #done() if cancelled.
	 * 
	 * @param value The value to be consumed.
	 * @throws InterruptedException If interrupted.
	 */
	void consume(V value) throws InterruptedException;
	
	/**
	 * Signals that no more values follow. The implementations here either queue an end token or
	 * stop forwarding values.
	 */
	void done() throws InterruptedException;	
	
}
