/*
 * Object action delegate that remembers the latest selection and, when run, asks SetCPUAffinity to
 * set the inherited runmask for it.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class SetInheritedRunmask implements IObjectActionDelegate {

	ISelection selection = null;
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {

	}

	public void run(IAction action) {

		// True selects the inherited runmask; the returned string is not used.
		SetCPUAffinity sca = new SetCPUAffinity(true, selection);
		sca.setAffinity();
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selection = selection;
	}

}
