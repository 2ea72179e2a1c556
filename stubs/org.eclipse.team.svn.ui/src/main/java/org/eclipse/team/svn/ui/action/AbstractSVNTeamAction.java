/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.action.AbstractSVNTeamAction: keeps the
 * selection and shell of a popup menu action.
 */
package org.eclipse.team.svn.ui.action;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractSVNTeamAction implements IObjectActionDelegate {

	private IStructuredSelection selection = StructuredSelection.EMPTY;
	private Shell shell;

	public abstract void runImpl(IAction action);

	public abstract boolean isEnabled();

	@Override
	public void run(IAction action) {
		runImpl(action);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection : StructuredSelection.EMPTY;
		action.setEnabled(isEnabled());
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart != null ? targetPart.getSite().getShell() : null;
	}

	protected IStructuredSelection getSelection() {
		return selection;
	}

	public Shell getShell() {
		return shell != null ? shell : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
