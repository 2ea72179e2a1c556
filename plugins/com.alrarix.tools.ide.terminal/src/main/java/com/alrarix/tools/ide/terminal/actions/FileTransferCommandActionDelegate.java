/*
 * Terminal view action that opens the file transfer wizard on the view's connector, but only while
 * that connector is an initialized serial connector. init(IAction) stores the action.
 * init(IViewPart) registers a state listener that enables the action only in the CONNECTED state
 * and only if the serial check passes. run repeats the check and disables the action if it fails.
 */
package com.alrarix.tools.ide.terminal.actions;

import com.alrarix.tools.ide.terminal.wizards.FileTransferWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.tm.internal.terminal.control.ITerminalListener;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnector;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalConnectorInfo;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.internal.terminal.view.ITerminalView;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class FileTransferCommandActionDelegate  extends ActionDelegate
		implements IViewActionDelegate, IActionDelegate2 {

	ITerminalView fTerminalView;

	public void run(IAction action) 
	{
		// Checked again when the action runs; if the check fails, nothing opens and the action is
		// disabled.
		if (!isSerialConnectionEsatblished(fTerminalView)) {
			fAction.setEnabled(false);
			return;
		}

		ITerminalConnectorInfo connectorInfo = fTerminalView.getTerminalConnectorInfo();
		ITerminalConnector connector = connectorInfo.getConnector();
		// The wizard opens only when the connector info yields a connector.
		if (connector != null) {
			FileTransferWizard wizard = new FileTransferWizard(connectorInfo);
			WizardDialog dlg = new WizardDialog(fTerminalView.getSite().getShell(), wizard);
			dlg.open();
		}
		
		super.run(action);
	}

	public void init(IViewPart view) {
		fTerminalView = (ITerminalView)view;
		fTerminalView.addTerminalStateListener(
				new ITerminalListener() {
					public void setState(TerminalState state) {
						// The listener may fire before init(IAction) has stored the action, so a
						// null action is skipped.
						if (fAction != null) {
							boolean enabled = false;
							if (state == TerminalState.CONNECTED) {
								enabled = isSerialConnectionEsatblished(fTerminalView);
							}
							fAction.setEnabled(enabled);
						}
					}
					public void setTerminalTitle(final String title) {
					}
				});
	}
	
	private IAction fAction;
	public void init(IAction action) {
		fAction = action;
		super.init(action);
	}
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
	}

	/**
	 * True only when the connector id ends with "SerialConnector" and the connector is
	 * initialized; missing connector info gives false.
	 */
	private static boolean isSerialConnectionEsatblished(ITerminalView view) {
		ITerminalConnectorInfo connectorInfo = view.getTerminalConnectorInfo();
		if (connectorInfo != null) {
			if (connectorInfo.getId().endsWith("SerialConnector") &&
				connectorInfo.isInitialized()) {
				return true;
			}
		}

		return false;
	}

}
