/*
 * Opens a host telnet client to the target behind a single selected element. selectionChanged
 * resolves the selection, either directly or through IAdaptable, to an ITargetElement whose live
 * source object is an IQConnDescriptor. It stores that descriptor and enables the action only when
 * one was found. run creates a TelnetSession, whose constructor builds the command line from
 * ConsolePreferences, and starts it on its own thread so spawning the client happens off the
 * calling thread.
 */
package com.alrarix.tools.ide.console.ui;

import com.alrarix.tools.ide.console.core.ConsolePlugin;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.utils.Messages;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.IOException;

import org.eclipse.cdt.utils.spawner.Spawner;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ShellAction implements IObjectActionDelegate {

	private static final String TEXT_TITLE = "ShellAction.title";
	private static final String TEXT_ERR_CANNOT_START = "ShellAction.cannot_start";
	private static final String TEXT_ERR_NO_ADDR_AVAIL = "ShellAction.no_addr_avail";

	/**
	 * Written by selectionChanged and read by run. A null value disables the action and makes run
	 * return at once.
	 */
	IQConnDescriptor qconnDescriptor = null;

	protected static class TelnetSession extends Thread {
		Process fTelnetClient;
		IQConnDescriptor fDescriptor;
		String fCommandLine;
		final ShellAction action;
		/**
		 * The constructor throws before any thread starts when the target has no host name, and
		 * run shows that in an error dialog. For example, the command "telnet ", host "board1" and
		 * port 23 give "telnet  board1 23".
		 */
		public TelnetSession(ShellAction action, IQConnDescriptor descriptor) throws IOException {
			this.action = action;
			this.fDescriptor = descriptor;
			// get the host name from the target
			String sLocalAddress = fDescriptor.getQConnHostName();
			if (sLocalAddress == null) {
				throw new IOException("No network address for target");
			}
			int nPort = ConsolePreferences.getTelnetPort();
			fCommandLine = ConsolePreferences.getTelnetCommand();
			fCommandLine += " " + sLocalAddress + " " + nPort;
		}

		/**
		 * Runs on the new thread. A spawn failure is caught here and not reported to the user.
		 */
		public void run() {
			if (fCommandLine == null)
				return;
			try {
				fTelnetClient = new Spawner(fCommandLine, true);
			} catch (Exception e) {
			}
		}

	}

	public void run(IAction action) {
		// This guards the case where run is called while the action is disabled and no descriptor
		// was resolved.
		if (qconnDescriptor == null)
			return;
		try {
			TelnetSession session = new TelnetSession(this, qconnDescriptor);
			// Only construction errors reach the dialog below, because the spawn itself happens
			// later on the session thread.
			session.start();
		} catch (Exception ex) {
			MessageDialog.openError(getSWTShell(),
					Messages.getString(TEXT_TITLE), 
					Messages.getString(TEXT_ERR_CANNOT_START) 
					+ " : " + ex.getMessage());
		}
	}
	
	
	public void selectionChanged(IAction action, ISelection selection) {
		qconnDescriptor = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strSelection = (IStructuredSelection) selection;
			//Shell is not supported on multiselections
			if (strSelection.size() != 1) {
				action.setEnabled(false);
				return;
			}
			Object selItem = strSelection.getFirstElement();
			// Type-0 elements are used directly. Any other selection is asked for an
			// ITargetElement adapter below.
			if (selItem instanceof ITargetElement
					&& ((ITargetElement)selItem).getType() == 0) { // direct targetelement
				ITargetElement sd = (ITargetElement)selItem;
				// The source object must be live and an IQConnDescriptor, because TelnetSession
				// needs its host name.
				if (SystemHelper.isAlive(sd) && (SystemHelper.getSourceObject(sd) instanceof IQConnDescriptor) )
					qconnDescriptor = (IQConnDescriptor)SystemHelper.getSourceObject(sd);
			} else {
				if (selItem instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable)selItem;
					ITargetElement sd = null;
					Class c = ITargetElement.class;
					sd = (ITargetElement)adaptable.getAdapter(c); 
					
					if (sd != null)
						if (SystemHelper.isAlive(sd) && (SystemHelper.getSourceObject(sd) instanceof IQConnDescriptor) )
							qconnDescriptor = (IQConnDescriptor)SystemHelper.getSourceObject(sd);
				}	
			}
		}
		// Also reached for non-structured selections, which leave the descriptor null and disable
		// the action.
		action.setEnabled(qconnDescriptor != null);
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
	}

	private Shell getSWTShell() {
		// Error dialogs are parented to the active workbench window's shell.
		return ConsolePlugin.getActiveWorkbenchWindow().getShell();
	}
}
