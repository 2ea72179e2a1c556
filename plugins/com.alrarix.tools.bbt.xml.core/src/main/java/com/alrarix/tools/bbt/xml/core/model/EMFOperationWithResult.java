package com.alrarix.tools.bbt.xml.core.model;

import com.alrarix.tools.bbt.xml.core.commands.AbstractOperationWithResult;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * An edit of the descriptor model made in execute. It is not undone by the operation history:
 * the descriptor file keeps the change once it is saved.
 */
public abstract class EMFOperationWithResult<T> extends AbstractOperationWithResult<T> {

	public EMFOperationWithResult(String label) {
		super(label);
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return IOperationHistory.OPERATION_INVALID_STATUS;
	}

	@Override
	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return IOperationHistory.OPERATION_INVALID_STATUS;
	}
}
