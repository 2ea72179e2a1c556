/*
 * Builds one NewBBTTargetAction from the view's shell in init and runs it each time the action
 * fires. init must therefore come before run, and the selection is ignored.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

public class NewBBTTargetActionDelegate implements IViewActionDelegate
{
	IViewPart viewPart;
	private NewBBTTargetAction targetAction;
	
	@Override
	public void init(IViewPart view) {
		this.viewPart = view;
		targetAction = new NewBBTTargetAction(view.getSite().getShell());
	}

	@Override
	public void run(IAction action) {
		targetAction.run();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		//not used
	}

}
