/*
 * Computes one value, reporting progress on the given monitor.
 */
package com.alrarix.tools.bbt.core.utils.concurrent;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IComputer<V> {
    public V compute(IProgressMonitor monitor) throws Exception;
}
