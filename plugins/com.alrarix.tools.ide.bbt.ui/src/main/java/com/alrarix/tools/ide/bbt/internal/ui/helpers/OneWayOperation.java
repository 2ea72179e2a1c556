/*
 * Base for operations that run once and are never reversed. Subclasses supply execute, while this
 * class reports canUndo as false and answers both undo and redo with the history's
 * invalid-operation status.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Generic operation implementation that cannot be undone.
 */
abstract class OneWayOperation extends AbstractOperation {
    OneWayOperation(String label) {
        super(label);
    }

    /**
     * Returning false tells the operation history not to offer undo for this operation.
     */
    @Override
    public boolean canUndo() {
        return false;
    }

    @Override
    public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        return IOperationHistory.OPERATION_INVALID_STATUS;    // not handled
    }

    @Override
    public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
        return IOperationHistory.OPERATION_INVALID_STATUS;   // not handled
    }
}
