package com.alrarix.tools.bbt.internal.core.utils.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A simple computation to be computed in a background Job.
 * 
 *
 * @param <V> The type of value to be computed.
 */
public interface IComputer<V> {

	/**
	 * Computes a result.
	 * 
	 * @param monitor The progress monitor to use for updates and cancellation polling.
	 * @return The resulting value.
	 * @throws Exception if an error occurs.
	 */
	V compute(IProgressMonitor monitor) throws Exception;
	
}
