/*
 * Builds and starts a command line that opens a remote Photon viewer against the selected target
 * system. selectionChanged runs first: it stores the connection of a single connected system in
 * target, puts a program name from the host operating system or the path setting into command, and
 * enables the action only when target is set. run then reads both fields. Only for connections
 * whose type matches the qconn type does it assemble the program, a -t host argument with an
 * optional port and an optional -n/dev/photon attach argument, and start them as a separate
 * process. Failures are shown in error dialogs.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.internal.ui.PhindowsPreferences;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Starts a remote Photon viewer for the one selected, connected target system. It is enabled on
 * Windows or QNX hosts, and on others when the path setting names the viewer program.
 */
public class PhotonAction implements IObjectActionDelegate {
	/**
	 * Connection of the selected system; null whenever the action is disabled.
	 */
	private ITargetConnection target;
	/**
	 * Program name chosen in selectionChanged; run may replace it with the path setting or a full
	 * path.
	 */
	private String command;
	
	public PhotonAction() {
	}

	public void run(IAction action) {
		if (command == null) {
			MessageDialog.openError(null, "Remote Photon", "Not available"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// cmd collects the resolved program and its arguments as one string, used only in the
		// error message; the process itself is started from args.
		String cmd = command;
		try {
			ITargetConnectionType type = target.getTargetConfiguration().getType();
			if (type.matchesType("com.alrarix.tools.ide.target.qconn")) { //$NON-NLS-1$
				IQConnDescriptor descriptor = (IQConnDescriptor) type.getDelegate()
						.createConnectionObject(target);
				int port;
				// A port setting that is not a number falls back to 0.
				try {
					port = Integer.parseInt(PhindowsPreferences.getPhindowsPort());
				} catch (NumberFormatException e) {
					port = 0;
				}
				String path = PhindowsPreferences.getPhindowsPath();
				// A non-empty path setting takes precedence over the host-chosen program and is
				// converted to the host's separator form.
				if (path.length() > 0) {
					cmd = new Path(path).toOSString();
				} else {
					cmd = QNXIdePlugin.getBinaryFullpath(null, cmd);
				}
				// Arguments go to exec as separate array elements, so a program path containing
				// spaces stays one argument.
				List args = new ArrayList();
				args.add(cmd);
				String hostArg = "-t" + descriptor.getQConnHostName(); //$NON-NLS-1$

				// With host board1 and port 8000 this yields -tboard1:8000; port 0 leaves just
				// -tboard1.
				if (port != 0) {
					hostArg += ":" + Integer.toString(port); //$NON-NLS-1$
				}
				args.add(hostArg);
				cmd += " " + hostArg; //$NON-NLS-1$
				
				if (PhindowsPreferences.getPhotonAttach()) {
					args.add("-n/dev/photon"); //$NON-NLS-1$
					cmd += " -n/dev/photon"; //$NON-NLS-1$
				}
				
				// The started process is neither waited on nor read from.
				Runtime.getRuntime().exec((String[]) args.toArray(new String[args.size()]));
				
			}
		} catch (CoreException e) {
			MessageDialog.openError(null, "Internal Error", e.getLocalizedMessage()); //$NON-NLS-1$
		} catch (IOException e) {
			// An IOException from exec is reported together with the full command line built in
			// cmd.
			MessageDialog.openError(null, command, "Could not start " + cmd + "\n" + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		ITargetElement element = null;
		target = null;
		// Only a selection of exactly one element counts, and that element must be a system-type
		// target element; anything else leaves target null.
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			Object first = ((IStructuredSelection) selection).getFirstElement();
			if (first instanceof ITargetElement && ((ITargetElement) first).getType() == ITargetElement.TYPE_SYS) {
				element = (ITargetElement) first;
			}
		}
		// A system whose connection is not connected also leaves the action disabled.
		if (element != null && element.getTargetModel().getConnection().isConnected()) {
			target = element.getTargetModel().getConnection();
			// os.name is lowercased so the substring tests below ignore case.
			String os = System.getProperty("os.name").toLowerCase();  //$NON-NLS-1$
			// Windows hosts run phindows.exe and QNX hosts run phditto. Any other host runs the
			// program the path setting names, and without one disables the action.
			if(os.indexOf("windows ") >= 0 || os.indexOf("nt") >= 0) { //$NON-NLS-1$ //$NON-NLS-2$
				command = "phindows.exe"; //$NON-NLS-1$
			} else if (os.indexOf("qnx") >= 0) { //$NON-NLS-1$
				command = "phditto"; //$NON-NLS-1$
			} else if (PhindowsPreferences.getPhindowsPath().length() > 0) {
				command = PhindowsPreferences.getPhindowsPath();
			} else {
				target = null;
			}
		}
		// Enabled exactly when a connected system was selected and a program could be chosen.
		action.setEnabled(target != null);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
