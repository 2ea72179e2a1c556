/*
 * Keeps the latest structured selection and active part handed in by the workbench. On each
 * selection change it recomputes the action's enabled state and, for check-box actions, its
 * checked state, through the subclass's isEnabled and isChecked. run executes an operation under a
 * progress dialog on the resolved shell and shows any failure in an error dialog.
 */
package com.alrarix.tools.ide.coverage.ui;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base of the popup actions on coverage elements.
 */
public abstract class CoverageAction implements IObjectActionDelegate {
	/** Runs the operation in a forked thread; any other mode runs it in the UI thread. */
	protected static final int FORK = 1;

	/**
	 * Never null: a selection that is not structured is replaced by the empty one.
	 */
	protected IStructuredSelection selection = StructuredSelection.EMPTY;
	private IWorkbenchPart activePart;

	protected abstract boolean isEnabled(IAction action);

	protected abstract boolean isChecked(IAction action);

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Stays null until the workbench sets it, and getShell falls back to the plugin's shell
		// while it is null.
		activePart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection sel) {
		selection = sel instanceof IStructuredSelection ? (IStructuredSelection) sel : StructuredSelection.EMPTY;
		action.setEnabled(isEnabled(action));
		// Only check-box actions get a checked state.
		if (action.getStyle() == IAction.AS_CHECK_BOX)
			action.setChecked(isChecked(action));
	}

	protected IWorkbenchPart getActivePart() {
		return activePart;
	}

	protected Shell getShell() {
		return activePart != null ? activePart.getSite().getShell() : CoverageUIPlugin.getShell();
	}

	/**
	 * @return the first selected element
	 */
	protected ICoverageElement getSelectedElement() {
		// Returns null on an empty selection. If the first element is not a coverage element, the
		// cast throws.
		return (ICoverageElement) selection.getFirstElement();
	}

	/**
	 * Runs the operation with a progress dialog and shows its failure.
	 */
	protected void run(IRunnableWithProgress op, String errorMessage, int mode) {
		try {
			// Not cancelable. The operation forks only when mode equals FORK; for example, mode 0
			// runs it in the UI thread.
			new ProgressMonitorDialog(getShell()).run(mode == FORK, false, op);
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps whatever the operation threw, and that is what the
			// dialog shows.
			CoverageUIPlugin.errorDialog(getShell(), "Code Coverage", errorMessage, e); //$NON-NLS-1$
		} catch (InterruptedException e) {
			// cancelled
		}
	}
}
