package com.alrarix.tools.bbt.xml.core.commands;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An undoable operation whose execution hands back what it made or changed.
 */
public interface IOperationWithResult<T> extends IUndoableOperation {

	IStatusWithResult<T> execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;
}
