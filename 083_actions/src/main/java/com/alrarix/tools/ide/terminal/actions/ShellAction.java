/*
 * Opens a telnet terminal on a selected target system from a context menu. selectionChanged
 * captures a qconn descriptor from one connected system element and enables the action only when
 * it succeeds. run then reads the descriptor's host name and hands it to openTelnetSession, which
 * opens a new terminal view instance and connects it through the telnet connector on port 23. The
 * descriptor field is the only state shared between the callbacks, so run relies on
 * selectionChanged having run first.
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
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalConnectorExtension;
import org.eclipse.tm.internal.terminal.telnet.TelnetConnector;
import org.eclipse.tm.internal.terminal.telnet.TelnetSettings;
import org.eclipse.tm.internal.terminal.view.TerminalView;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ShellAction implements IObjectActionDelegate {

	/**
	 * Written by selectionChanged and read by run; null means the current selection is unusable,
	 * and the action is disabled.
	 */
	IQConnDescriptor qconnDescriptor = null;
	
	public ShellAction() {
		super();
	}

	public void run(IAction action) {
		// Stops run when no usable selection was captured.
		if (qconnDescriptor == null) return;

		try {
			String sLocalAddress = qconnDescriptor.getQConnHostName();
			// A missing host name is raised as an exception so it reaches the same error dialog as
			// a failed connection.
			if (sLocalAddress == null) throw new IOException("No network address for target");
			openTelnetSession(sLocalAddress);
		} catch (Exception ex) {
			// The message is "Cannot start:" followed directly by the exception text, with no
			// space between them.
			MessageDialog.openError(getSWTShell(), "Error", new StringBuffer("Cannot start:").append(ex.getMessage()).toString());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so that any check failing below leaves the action disabled.
		qconnDescriptor = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strSelection = (IStructuredSelection)selection;
			// Empty and multiple selections are both rejected.
			if (strSelection.size() != 1) {
				action.setEnabled(false);
				return;
			}
			Object selItem = strSelection.getFirstElement();
			if (selItem instanceof ITargetElement) {
				if (((ITargetElement)selItem).getType() == ITargetElement.TYPE_SYS) {
					ITargetConnection connection = ((ITargetElement)selItem).getTargetModel().getConnection();
					// Only a live connection is asked for a descriptor.
					if (connection.isConnected()) {
						// use qconn configuration
						ITargetConnectionType type = connection.getTargetConfiguration().getType();
						// Any other connection type leaves the descriptor null.
						if (type.getType().equals("com.alrarix.tools.ide.target.qconn")) {
							try {
								qconnDescriptor = (IQConnDescriptor) type.getDelegate().createConnectionObject(connection);
							} catch (CoreException ex) {
								// A failed creation is only logged; the descriptor stays null and
								// the action ends up disabled.
								Activator.log(ex);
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

	public static void openTelnetSession(String host) throws PartInitException {
		String viewId = "org.eclipse.tm.terminal.view.TerminalView";
		// A fresh secondary id makes each call open a separate terminal view instead of reusing an
		// open one.
		String secId = findFreeSecondaryId(viewId);
        TerminalView terminalView = (TerminalView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewId, secId, IWorkbenchPage.VIEW_ACTIVATE);

        // Every registered connector is scanned, and only the one with the telnet connector id is
        // configured and connected.
        ITerminalConnectorInfo[] conns = TerminalConnectorExtension.getTerminalConnectors();
        
        for (int i = 0; i < conns.length; i++) {
        	ITerminalConnectorInfo ti = conns[i];
        	if (ti.getId().equals("org.eclipse.tm.internal.terminal.telnet.TelnetConnector")) {
        		TelnetConnector conn = null;
        		// extract connector
        		ITerminalConnector proxy = ti.getConnector();
        		// A registered connector may be wrapped in a proxy, so the telnet connector is
        		// unwrapped before its settings are read.
        		if (proxy instanceof TerminalConnectorExtension.TerminalConnectorProxy) {
        			conn = (TelnetConnector)((TerminalConnectorExtension.TerminalConnectorProxy)proxy).getConnector();
        		} else if (proxy instanceof TelnetConnector) {
        			conn = (TelnetConnector)proxy;
        		}
            	TelnetSettings settings = (TelnetSettings) conn.getTelnetSettings();
				settings.setHost(host);
            	// The port is fixed at 23, the standard telnet port.
            	settings.setNetworkPort("23");
            	// The view is given this connector and then connected, so the host and port set
            	// above apply to the session.
            	terminalView.setConnector(ti);
            	terminalView.connect();
        	}
        }
	}
	
    /**
     * Builds the id as "SecondaryTerminal" plus a random int; a draw of -42 gives
     * "SecondaryTerminal-42".
     */
    private static String findFreeSecondaryId(String viewId) {
        String secId;
        IViewReference[] viewReferences = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
        Random r = new Random();
        int randomId = r.nextInt();
        for (int i = 0; i < viewReferences.length; i++) {
            IViewReference viewReference = viewReferences[i];
            if(viewReference.getId().equals(viewId)) {
               String secondaryId = viewReference.getSecondaryId();
	            // When an open terminal view already has the candidate id, a new number is drawn;
	            // the new number is compared only with the references after this one.
	            if (secondaryId != null && new StringBuffer("SecondaryTerminal").append(randomId).toString().equals(secondaryId)) {
                   randomId = r.nextInt();                   
               }                        
            }
        }
        secId = new StringBuffer("SecondaryTerminal").append(randomId).toString();
        return secId;
    }
}
