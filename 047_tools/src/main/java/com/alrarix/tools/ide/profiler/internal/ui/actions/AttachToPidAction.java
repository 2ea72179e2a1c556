/*
 * Eclipse object action delegate that keeps the latest structured selection from selectionChanged
 * and, when run, checks that the first selected element is an IProcessData. Any selection that is
 * not an IStructuredSelection clears the stored one.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.target.core.IProcessData;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class AttachToPidAction  implements IObjectActionDelegate {

	/**
	 * Null after a non-structured selection; run returns early when this is null or empty.
	 */
	private IStructuredSelection fSelection;

	/**
	 * Constructor for AttachToPidAction.
	 */
	public AttachToPidAction() {
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		if( fSelection == null || fSelection.isEmpty()){
			return;
		}
		
		Object elsem = fSelection.getFirstElement();
		// Only an IProcessData first element gets past this check; other selected elements are
		// never looked at.
		if( !(elsem instanceof IProcessData)){
			return;
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection =  selection instanceof IStructuredSelection? 
						(IStructuredSelection)selection : 
						null;
	}

}
