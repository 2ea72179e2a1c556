/*
 * View action delegate that creates a NewQconnTargetAction on the view's shell in init and runs it
 * on each invocation, so init must run before run; selection changes are ignored.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class NewQconnTargetActionDelegate implements IViewActionDelegate {
    IViewPart viewPart;
    private  NewQconnTargetAction targetAction;

    public void init(IViewPart view) {
    	viewPart = view;
    	targetAction = new NewQconnTargetAction(view.getSite().getShell());
    }

	public void run(IAction action) {
		targetAction.run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}
