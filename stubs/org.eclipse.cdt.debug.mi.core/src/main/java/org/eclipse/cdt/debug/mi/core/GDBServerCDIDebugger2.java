/*
 * Stand-in for CDT's GDBServerCDIDebugger2 (CDT is not served): the gdb debugger of remote programs: its session first selects the remote target (gdbserver over TCP or a serial device).
 */
package org.eclipse.cdt.debug.mi.core;

import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.command.MITargetSelect;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBServerCDIDebugger2 extends GDBCDIDebugger2 {
	public static final String ATTR_REMOTE_TCP = IMILaunchConfigurationConstants.PREFIX + ".REMOTE_TCP"; //$NON-NLS-1$
	public static final String ATTR_HOST = IMILaunchConfigurationConstants.PREFIX + ".HOST"; //$NON-NLS-1$
	public static final String ATTR_PORT = IMILaunchConfigurationConstants.PREFIX + ".PORT"; //$NON-NLS-1$
	public static final String ATTR_DEV = IMILaunchConfigurationConstants.PREFIX + ".DEV"; //$NON-NLS-1$

	/** Sets the session up, then selects the remote target. */
	@Override
	protected void doStartSession(ILaunch launch, Session session, IProgressMonitor monitor) throws CoreException {
		initializeLibraries(launch.getLaunchConfiguration(), session);
		startGDBServerSession(launch.getLaunchConfiguration(), session, monitor);
	}

	/** Has gdb select the remote target (gdbserver over TCP or a serial device). */
	protected void startGDBServerSession(ILaunchConfiguration config, Session session, IProgressMonitor monitor) throws CoreException {
		String[] params = getTargetParams(config, config.getAttribute(ATTR_REMOTE_TCP, true));
		try {
			MISession mi = getMISession(session);
			MITargetSelect select = mi.getCommandFactory().createMITargetSelect(params);
			mi.postCommand(select);
			select.getMIInfo();
		} catch (MIException e) {
			session.terminate();
			throw new CoreException(new Status(IStatus.ERROR, MIPlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	protected String[] getTargetParams(ILaunchConfiguration config, boolean tcpConnection) throws CoreException {
		if (tcpConnection)
			return new String[] { "remote", config.getAttribute(ATTR_HOST, "localhost") + ":" + config.getAttribute(ATTR_PORT, "10000") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return new String[] { "remote", config.getAttribute(ATTR_DEV, "/dev/ttyS0") }; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
