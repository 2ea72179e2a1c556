/*
 * Opens a terminal view connected to the target chosen in a selection. selectionChanged enables
 * the action only when exactly one system element is selected whose connection is connected and
 * matches the subclass's target type; in that case it stores a connection descriptor. run reads
 * the host name from that descriptor and opens a new terminal view instance under a fresh
 * secondary id. It then offers each registered terminal connector to the subclass, and the first
 * one the subclass accepts is set on the view and connected. Subclasses supply the target type and
 * choose, and may configure, the connector.
 */
package com.alrarix.tools.ide.terminal.actions;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.terminal.Activator;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.IOException;
import java.util.Random;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorExtension;
import org.eclipse.tm.internal.terminal.view.TerminalView;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractTerminalAction implements IObjectActionDelegate {
	/**
	 * Set only by selectionChanged; while it is null, run returns at once and the action stays
	 * disabled.
	 */
	protected IQConnDescriptor  qconnDescriptor = null;
	/**
	 * Only qconnDescriptor is reset on each selection change, so this keeps the connection of the
	 * last system element seen.
	 */
	protected ITargetConnection connection = null;

	/**
	 * Compared through matchesType with the type of the selected connection's configuration.
	 */
	abstract public String getTargetType() ;
	
	/**
	 * Called for each registered connector in order until one returns true, so an implementation
	 * may configure the connector for the host before accepting it.
	 */
	abstract public boolean isAppropriateTerminalConnector(ITerminalConnectorInfo connectorInfo, String host);
	
	public void run(IAction action) {
		if (qconnDescriptor == null)
			return;
		
		try {
			String sLocalAddress = qconnDescriptor.getQConnHostName();
			if (sLocalAddress == null) {
				throw new IOException("No network address for target");
			}
			openTerminalSession(sLocalAddress);
		} catch (Exception ex) {
			MessageDialog.openError(getSWTShell(), "Error", new StringBuffer("Cannot start:").append(ex.getMessage()).toString());
		}
	}
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that any case which falls through leaves the action disabled.
		qconnDescriptor = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strSelection = (IStructuredSelection) selection;    	
			// An empty or multiple selection disables the action straight away.
			if (strSelection.size() != 1) {
				action.setEnabled(false);
				return;
			}
			Object selItem = strSelection.getFirstElement();

			if (selItem instanceof ITargetElement) {    		
				if (((ITargetElement)selItem).getType() == ITargetElement.TYPE_SYS) {
					connection = ((ITargetElement)selItem).getTargetModel().getConnection();
					if (connection.isConnected()) {
						ITargetConnectionType type = connection.getTargetConfiguration().getType(); 
						if (type.matchesType(getTargetType())) {	
							try {
								// On CoreException the error is logged and the descriptor stays
								// null, which disables the action.
								qconnDescriptor = (IQConnDescriptor) type.getDelegate().createConnectionObject(connection);
							} catch (CoreException e) {
								Activator.log(e);
							}
						}
					}
				}
			}
		}
		action.setEnabled(qconnDescriptor != null);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	private Shell getSWTShell() {
		return Activator.getActiveWorkbenchWindow().getShell();
	}
	
	public void openTerminalSession(String host) throws PartInitException {
		String viewId = "org.eclipse.tm.terminal.view.TerminalView"; 

		// A new secondary id makes each run open a separate terminal view instead of reusing an
		// open one.
		String secId = findFreeSecondaryId(viewId);
		
		TerminalView terminalView = (TerminalView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId, secId, IWorkbenchPage.VIEW_ACTIVATE);
		
		ITerminalConnectorInfo[] conns = TerminalConnectorExtension.getTerminalConnectors();
		for (int i = 0; i < conns.length; i++) {
			ITerminalConnectorInfo ti = conns[i];
			// If no connector is accepted, the view stays open without a connection.
			if (isAppropriateTerminalConnector(ti, host)) {
				terminalView.setConnector(ti);
				terminalView.connect();
				break;
			}
		}
	}
	
	/**
	 * Draws a random int and compares "SecondaryTerminal" plus that number with the secondary id
	 * of each open terminal view, drawing a new number on a match. For example, a draw of 42 next
	 * to an open view holding "SecondaryTerminal42" leads to a new draw, and the scan goes on with
	 * the remaining views.
	 */
	private static String findFreeSecondaryId(String viewId) {
		IViewReference[] viewReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
		Random r = new Random();
		int randomId = r.nextInt();
		for (int i = 0; i < viewReferences.length; i++) {
			IViewReference viewReference = viewReferences[i];
			if (viewReference.getId().equals(viewId)) {
				String secondaryId = viewReference.getSecondaryId();
				if (secondaryId != null) {
					if ((new StringBuffer("SecondaryTerminal").append(randomId)).toString().equals(secondaryId)) {
						randomId = r.nextInt();
					}
				}
			}
		}
		return (new StringBuffer("SecondaryTerminal").append(randomId)).toString();
	}
}
