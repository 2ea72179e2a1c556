/*
 * Stand-in for CDT's GdbLaunchDelegate (CDT is not served): the launch delegate of DSF gdb sessions.
 * It makes the session's services, starts gdb, shows gdb's console as a process of the launch and
 * has gdb load the program and then, by the debugger start mode, the core file (with its stack,
 * in place of the Debug view's frames), attach to a local process or connect to a remote gdbserver.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.dsf.gdb.service.GDBBackend;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class GdbLaunchDelegate extends LaunchConfigurationDelegate {
	private static final String DEBUG_NAME = "org.eclipse.cdt.debug.mi.core.DEBUG_NAME"; //$NON-NLS-1$
	private static final String HOST = "org.eclipse.cdt.debug.mi.core.HOST"; //$NON-NLS-1$
	private static final String PORT = "org.eclipse.cdt.debug.mi.core.PORT"; //$NON-NLS-1$

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		return new GdbLaunch(configuration, mode, null);
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		launchDebugSession(config, launch, monitor);
	}

	protected GdbDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		return new GdbDebugServicesFactory(version);
	}

	/** The version gdb names in its first line ("GNU gdb (...) 13.1" gives "13.1"). */
	protected String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		String gdb = config.getAttribute(DEBUG_NAME, "gdb"); //$NON-NLS-1$
		try {
			Process p = new ProcessBuilder(gdb, "--version").redirectErrorStream(true).start(); //$NON-NLS-1$
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				Matcher m = Pattern.compile("(\\d+\\.\\d+(\\.\\d+)*)\\s*$").matcher(String.valueOf(r.readLine())); //$NON-NLS-1$
				return m.find() ? m.group(1) : ""; //$NON-NLS-1$
			} finally {
				p.destroy();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Cannot run " + gdb + ": " + e.getMessage(), e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Makes the services, starts gdb and adds its console to the launch, then has gdb load the
	 * program and, by start mode, the core file, the local process to attach to, or the remote target.
	 */
	protected IProcess launchDebugSession(ILaunchConfiguration config, ILaunch l, IProgressMonitor monitor) throws CoreException {
		GdbLaunch launch = (GdbLaunch) l;
		newServiceFactory(config, getGDBVersion(config)).createServices(launch.getSession(), config);
		IGDBBackend backend = launch.getSession().getService(IGDBBackend.class);
		if (backend instanceof GDBBackend)
			((GDBBackend) backend).startGDB();
		IProcess gdb = launch.addCLIProcess("gdb"); //$NON-NLS-1$
		IPath program = CDebugUtils.verifyProgramPath(config);
		StringBuilder commands = new StringBuilder();
		if (program != null)
			commands.append("file \"").append(program.toOSString()).append("\"\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String mode = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
		if (ICDTLaunchConfigurationConstants.DEBUGGER_MODE_CORE.equals(mode)) {
			commands.append("core-file ").append(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_COREFILE_PATH, "")).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
			commands.append("bt\n"); //$NON-NLS-1$
		} else if (ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH.equals(mode)) {
			commands.append("attach ").append(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_ATTACH_PROCESS_ID, -1)).append('\n'); //$NON-NLS-1$
		} else if (config.hasAttribute(PORT)) {
			commands.append("target remote ").append(config.getAttribute(HOST, "localhost")).append(':').append(config.getAttribute(PORT, "")).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		try {
			gdb.getStreamsProxy().write(commands.toString());
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", e.getMessage(), e)); //$NON-NLS-1$
		}
		return gdb;
	}
}
