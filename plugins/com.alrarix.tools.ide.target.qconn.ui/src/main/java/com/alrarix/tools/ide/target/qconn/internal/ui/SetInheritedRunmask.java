/*
 * Action delegate that remembers the latest workbench selection and, when run, builds a
 * SetCPUAffinity from the flag true and that selection and calls setAffinity on it; the active
 * part is ignored.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetInheritedRunmask implements IObjectActionDelegate {
	ISelection selection = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// The stored selection is passed on unchecked, so it is still null if no selectionChanged
		// call came before run.
		SetCPUAffinity sca = new SetCPUAffinity(true,selection);
		sca.setAffinity();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}
}
