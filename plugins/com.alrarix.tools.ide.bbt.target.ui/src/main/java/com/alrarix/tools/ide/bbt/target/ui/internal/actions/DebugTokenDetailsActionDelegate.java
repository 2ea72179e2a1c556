/*
 * Opens the debug token details for a single selected system or model target element.
 * selectionChanged stores that element's connection, and run passes it with the active part's
 * shell to a new DebugTokenDetailsAction. setActivePart must supply the part before run is called.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.actions;

import com.alrarix.tools.bbt.internal.core.utils.Adaptables;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class DebugTokenDetailsActionDelegate implements IObjectActionDelegate
{

	IWorkbenchPart part;
	ITargetConnection targetConnection;


	@Override
	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}


	@Override
	public void run(IAction action) {
		if (targetConnection!=null) {
			DebugTokenDetailsAction targetAction = new DebugTokenDetailsAction(part.getSite().getShell(), targetConnection);
			targetAction.run();
		}
	}


	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Reset on every change so that empty, multi-element or non-target selections make run do
		// nothing.
		targetConnection = null;
		if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size()==1) {
			ITargetDataElement element = Adaptables.adapt(((IStructuredSelection)selection).getFirstElement(), ITargetDataElement.class);
			if (element!=null && (ITargetElement.TYPE_SYS.equals(element.getType()) || ITargetElement.TYPE_MODEL.equals(element.getType()))) {
				targetConnection = element.getTargetModel().getConnection();
			}
		}
	}

}
