/*
 * Pushes any number of values into a consumer, reporting progress on a monitor.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProducer<V> {
    public void produce(IConsumer<? super V> consumer, IProgressMonitor monitor) throws Exception;
}
