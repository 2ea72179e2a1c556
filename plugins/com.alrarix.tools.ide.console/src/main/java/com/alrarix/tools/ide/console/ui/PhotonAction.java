/*
 * Context-menu action delegate that starts a remote display program against the selected target.
 * selectionChanged runs first: it keeps the target's connection and picks a command by host OS,
 * and it enables the action only when a connection was kept. run then acts only on qconn
 * connections. It builds an argument array from the program, a "-t" host argument with an optional
 * port, and an optional attach argument, using ConsolePreferences settings, and starts it as a
 * separate process. Errors are shown in message dialogs.
 */
package com.alrarix.tools.ide.console.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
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
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Context-menu action for a single connected target system. It launches phindows.exe on Windows,
 * phditto on QNX, or on other hosts the program of the path setting, against a qconn target.
 */
public class PhotonAction implements IObjectActionDelegate {

	private ITargetConnection target;
	/**
	 * Set in selectionChanged and kept across later selections, since only target is cleared
	 * there.
	 */
	private String  command;
 
	public void run(IAction action)
	{
		if (command == null)
		{
			MessageDialog.openError(null, "Remote Photon", "Not available");
		}
		String cmd = command;
		try
		{
			ITargetConnectionType conType= target.getTargetConfiguration().getType();
			// Connections of any other type make run do nothing.
			if (conType.getType().equals("com.alrarix.tools.ide.target.qconn"))
			{
				IQConnDescriptor qcon = (IQConnDescriptor)conType.getDelegate().createConnectionObject(target);
				int port;
				try
				{
					// A port setting that is not a number falls back to 0, which leaves the port
					// out of the host argument.
					port = Integer.parseInt(ConsolePreferences.getPhindowsPort());
				} catch(NumberFormatException e) { port = 0; };
				String path = ConsolePreferences.getPhindowsPath();
				// A non-empty path setting replaces the command chosen by OS, and toOSString
				// converts it to host path separators.
				if (path.length() > 0) 
				{
					Path path1 = new Path(path);
					cmd = path1.toOSString();
				}
				List args = new ArrayList();
				args.add(cmd);
				String hostArg = "-t" + qcon.getQConnHostName();
				// For example, host "board1" with port 4868 gives "-tboard1:4868", and port 0
				// gives "-tboard1".
				if (port != 0) hostArg += (":" + Integer.toString(port));
				args.add(hostArg);
				// cmd repeats the argument list as one string, used only in the error message.
				cmd += " " + hostArg;
				if (ConsolePreferences.getPhotonAttach())
				{
					args.add("-n/dev/photon");
					cmd += " -n/dev/photon";
				}
				// Passing an array gives exec each argument as it is, so spaces in the program
				// path are not split.
				Runtime.getRuntime().exec((String[]) args.toArray(new String[args.size()]));
			}
		}catch(CoreException e)
		{
			MessageDialog.openError(null, "Internal Error", e.getLocalizedMessage());
		} catch (IOException ioe) {
			String message = "Could not start " + cmd + "\n" + ioe.getLocalizedMessage();
			// The dialog title is the program name chosen in selectionChanged.
			MessageDialog.openError(null, command, message);
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		ITargetElement sys = null;
		// Cleared on every selection change. It is set again only for exactly one TYPE_SYS element
		// whose connection is up, on Windows or QNX or with a path setting.
		target = null;
		if (selection instanceof IStructuredSelection
			&& ((IStructuredSelection) selection).size()==1)
		{
			Object selectedObject= ((IStructuredSelection) selection).getFirstElement();
			if (selectedObject instanceof ITargetElement) 
			{
				ITargetElement element = (ITargetElement)selectedObject;
				if (element.getType() == ITargetElement.TYPE_SYS)
				{
					sys = element;
				}
			}
		}
		if (sys!= null)
		{
			if (sys.getTargetModel().getConnection().isConnected())
			{
				target = sys.getTargetModel().getConnection();
				String os = System.getProperty("os.name");
				os = os.toLowerCase();		

				if (os.indexOf("windows ")>= 0 || os.indexOf("nt")>=0)	// only for windows
				{
					command = "phindows.exe";
				} else if (os.indexOf("qnx")>=0) command = "phditto";
				else if (ConsolePreferences.getPhindowsPath().length() > 0) command = ConsolePreferences.getPhindowsPath();
				else target = null;
			}
		}
		// The action is enabled only while a connected target is kept.
		action.setEnabled(target != null);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
	}

}
