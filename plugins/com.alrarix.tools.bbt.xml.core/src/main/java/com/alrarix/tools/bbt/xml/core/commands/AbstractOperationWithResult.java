/*
 * Base for undoable operations that return a typed result: it passes the label to
 * AbstractOperation and re-declares execute as abstract, with the return type narrowed to
 * IStatusWithResult.
 */
package com.alrarix.tools.bbt.xml.core.commands;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractOperationWithResult<T> extends AbstractOperation implements IOperationWithResult<T> {

	public AbstractOperationWithResult(String label) {
		super(label);
	}

	@Override
	public abstract IStatusWithResult<T> execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;
}
