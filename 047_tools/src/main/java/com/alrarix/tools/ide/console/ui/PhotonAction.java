/*
 * Starts phindows on Windows hosts, or phditto on QNX hosts, against a selected live target.
 * selectionChanged runs first: it keeps the selection only if it is a single type-0 ITargetElement
 * whose QConn descriptor is alive and bound. It then picks the host-specific command and enables
 * the action to match. run builds the argument list from ConsolePreferences and spawns the process
 * through ProcessFactory.
 */
package com.alrarix.tools.ide.console.ui;

import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.utils.spawner.ProcessFactory;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class PhotonAction implements IObjectActionDelegate {

	/**
	 * This is set only by selectionChanged. When it is null, the action is disabled.
	 */
	private ITargetElement target;
	private IWorkbenchPart targetPart;
    private String command;

    public void run(IAction action) {
        if (command == null) {
            MessageDialog.openError(null, "Remote Photon", "Not available");
        }
        int port;
        String cmd = command;
		try {
			String s = ((IQConnDescriptor) SystemHelper.getSourceObject(target)).getQConnHostName();
 			try {
				// An empty or non-numeric port string falls back to 0, which means no port suffix.
				port = Integer.parseInt(ConsolePreferences.getPhindowsPort());
			} catch (Exception e) {
				port = 0;
			}
			// A non-empty phindows path from the preferences replaces the command chosen in
			// selectionChanged, converted to OS separators.
			String path = ConsolePreferences.getPhindowsPath();
			//If the user supplied a location for phindows, use it.
			if(path.length() > 0)
				cmd = new Path(path).toOSString();
            List args = new ArrayList();
            args.add(cmd);
            // For example, host "board1" with port 6000 gives "-tboard1:6000", and port 0 gives
            // just "-tboard1".
            String hostArg = "-t" + s;
            if (port != 0)
                hostArg = hostArg + ":" + Integer.toString(port);
            args.add(hostArg);
            // cmd repeats the arguments as one string only for the error message. The process is
            // started from the args array, so no shell parsing is involved.
            cmd = cmd + " " + hostArg;
            if (ConsolePreferences.getPhotonAttach()) {
                args.add("-n/dev/photon");
                cmd = cmd + " -n/dev/photon";
            }

            ProcessFactory.getFactory().exec((String[]) args.toArray(new String[args.size()]));
		}
		catch (Exception e) {
		    MessageDialog.openError(null, command, "Could not start " + cmd);
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		target = null;

		if (selection instanceof IStructuredSelection && ((IStructuredSelection)selection).size() == 1) {
			Object first = ((IStructuredSelection)selection).getFirstElement();
			if (first instanceof ITargetElement 
                    && ((ITargetElement) first).getType() == 0) {
				target = (ITargetElement)first;
			}
		}

		if (target != null) {
			// A target is kept only if it is alive and its descriptor is bound.
			if (!SystemHelper.isAlive(target) ||
				!((IQConnDescriptor)SystemHelper.getSourceObject(target)).isBound()) {
				target = null;
			}
		}

        // On hosts that are neither Windows nor QNX, the target is cleared so the action stays
        // disabled.
        String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
        if ((os.indexOf("windows ") >= 0) || (os.indexOf("nt") >= 0)) { //$NON-NLS-1$ //$NON-NLS-2$
            command = "phindows.exe";
        } else if (os.indexOf("qnx") >= 0) {
            command = "phditto";
        } else {
            target = null;
        }

		action.setEnabled(target != null);
	}

	public void setActivePart(IAction action, IWorkbenchPart part) {
		targetPart = part;
	}
}
