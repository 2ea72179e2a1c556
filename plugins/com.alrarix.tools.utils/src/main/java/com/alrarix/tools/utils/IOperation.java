package com.alrarix.tools.utils;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Progress goes to the monitor, and failures are reported as CoreException.
 */
public interface IOperation {
	
	void execute(IProgressMonitor monitor) throws CoreException;
	
	/**
	 * Interface for operations that are mergeable.
	 */
	public interface Mergeable extends IOperation {
		
		/**
		 * Merge the specified input operations into my operation.
		 * 
		 * @param input
		 *            The operations to merge with me.
		 */
		IOperation merge(Iterable<? extends IOperation> input);
	}
	
	/**
	 * An operation that can supply a label through getLabel().
	 */
	public interface Labelled extends IOperation {
		
		String getLabel();
	}
}
