package com.alrarix.tools.ide.mat.core.importd;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A common interface to runnable implementers.
 */
public interface IImportRunnable {
	/**
	 * Executes the operation and updates progress in the given monitor.
	 * @param monitor progress monitor
	 */
	void run(IProgressMonitor monitor)throws InvocationTargetException,InterruptedException;
}
