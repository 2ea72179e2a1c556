/*
 * The base for window and view actions that apply doAction to each element of the stored
 * structured selection. selectionChanged stores the action and the selection, then recomputes
 * enablement. run walks that same selection and merges each DebugException status into one
 * MultiStatus. It shows the result in a single dialog, then recomputes enablement. Subclasses
 * supply doAction and may narrow isEnabledFor and set the dialog texts.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import java.util.Iterator;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.debug.core.DebugException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Runs doAction on each selected element the action is enabled for, and reports the failures in
 * one error dialog.
 */
public abstract class AbstractProfilerActionDelegate implements IWorkbenchWindowActionDelegate, IViewActionDelegate {

	private IAction fAction;
	private IWorkbenchWindow fWindow;
	/**
	 * This is never null, because a selection that is not structured is replaced with EMPTY.
	 */
	private IStructuredSelection fSelection = StructuredSelection.EMPTY;

	public void init(IWorkbenchWindow window) {
		setWindow(window);
	}

	public void init(IViewPart view) {
		setWindow(view.getViewSite().getWorkbenchWindow());
	}

	public void dispose() {
		fWindow = null;
	}

	public void run(IAction action) {
		// A new MultiStatus is OK until a failing child is merged, so the dialog opens only if
		// some doAction threw.
		MultiStatus status = new MultiStatus(ProfilerUIPlugin.getUniqueIdentifier(), IStatus.ERROR, getStatusMessage(), null);
		for (Iterator i = getSelection().iterator(); i.hasNext();) {
			Object element = i.next();
			try {
				// isEnabledFor is checked again for each element, so elements it rejects are
				// skipped without stopping the loop.
				if (isEnabledFor(element))
					doAction(element);
			} catch (DebugException e) {
				status.merge(e.getStatus());
			}
		}
		// With no window, before init or after dispose, failures are collected but not shown.
		if (!status.isOK() && getWindow() != null)
			ErrorDialog.openError(getWindow().getShell(), getErrorDialogTitle(), getErrorDialogMessage(), status);
		// Enablement is recomputed from the same selection, so it reflects the elements' state
		// after doAction.
		update(action, getSelection());
	}

	public void selectionChanged(IAction action, ISelection selection) {
		fAction = action;
		fSelection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
		update(action, fSelection);
	}

	/**
	 * Enabled when the selection is not empty and the action is enabled for every element of it.
	 */
	protected void update(IAction action, ISelection selection) {
		if (action == null)
			return;
		// For example, an empty selection or a text selection disables the action without calling
		// isEnabledFor.
		boolean enabled = selection instanceof IStructuredSelection && !selection.isEmpty();
		if (enabled) {
			for (Iterator i = ((IStructuredSelection) selection).iterator(); i.hasNext();) {
				if (!isEnabledFor(i.next())) {
					enabled = false;
					break;
				}
			}
		}
		action.setEnabled(enabled);
	}

	protected abstract void doAction(Object element) throws DebugException;

	protected boolean isEnabledFor(Object element) {
		return true;
	}

	protected String getStatusMessage() {
		return ""; //$NON-NLS-1$
	}

	protected String getErrorDialogMessage() {
		return ""; //$NON-NLS-1$
	}

	protected String getErrorDialogTitle() {
		return ""; //$NON-NLS-1$
	}

	protected IAction getAction() {
		return fAction;
	}

	protected IStructuredSelection getSelection() {
		return fSelection;
	}

	protected IWorkbenchWindow getWindow() {
		return fWindow;
	}

	protected void setWindow(IWorkbenchWindow window) {
		fWindow = window;
	}
}
