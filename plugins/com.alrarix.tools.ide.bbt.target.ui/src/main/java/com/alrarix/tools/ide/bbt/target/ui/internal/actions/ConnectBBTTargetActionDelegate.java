/*
 * Decides, on each selection change, whether one selected system or model target element has a
 * connection, and whether that connection is free to be connected. The workbench calls
 * setActivePart and selectionChanged before run. run then passes the part's shell, the connection
 * and the flag to a ConnectBBTTargetAction.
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

public class ConnectBBTTargetActionDelegate implements IObjectActionDelegate
{
	IWorkbenchPart part;
	ITargetConnection targetConnection;
	boolean connect = true;

	@Override
	public void setActivePart(IAction action, IWorkbenchPart part) {
		this.part = part;
	}

	@Override
	public void run(IAction action) {
		if (targetConnection!=null) {
			ConnectBBTTargetAction targetAction = new ConnectBBTTargetAction(part.getSite().getShell(), targetConnection, connect);
			targetAction.run();
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that an empty, multi-element or unsuitable selection leaves run with
		// nothing to do.
		targetConnection = null;
		if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size()==1) {
			ITargetDataElement element = Adaptables.adapt(((IStructuredSelection)selection).getFirstElement(), ITargetDataElement.class);
			if (element!=null && (ITargetElement.TYPE_SYS.equals(element.getType()) || ITargetElement.TYPE_MODEL.equals(element.getType()))) {
				targetConnection = element.getTargetModel().getConnection();
			}
		}
		// True only when a connection was found that is neither connected nor searching; for
		// example, a target that is already connected or still searching yields false, and so does
		// no connection at all.
		connect = targetConnection!=null && !targetConnection.isConnected() && !targetConnection.isSearching();
	}

}
