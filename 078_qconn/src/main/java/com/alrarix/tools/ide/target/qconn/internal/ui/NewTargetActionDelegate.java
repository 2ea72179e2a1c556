/*
 * Bridges a view's action contribution to a NewTargetAction, which is built once in init with the
 * view's shell and then runs on every invocation; init must come before run, and selection changes
 * are ignored.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.qconn.ui.NewTargetAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class NewTargetActionDelegate implements IViewActionDelegate {

	IViewPart viewPart;
	private NewTargetAction targetAction;

	public void init(IViewPart view) {
		viewPart = view;
		// The action is created here rather than in the constructor because the shell only becomes
		// reachable through the view's site once the view is handed over.
		targetAction = new NewTargetAction(view.getSite().getShell());
	}

	public void run(IAction action) {
		targetAction.run();
	}


	public void selectionChanged(IAction action, ISelection selection) {
	}

}
