/*
 * Stand-in for CDT's GDBCDIDebugger2 (CDT is not served): the gdb debugger of C/C++ launches: starts a gdb session for the launch's program (run, attach or core).
 */
package org.eclipse.cdt.debug.mi.core;

import java.io.File;
import java.util.List;

import org.eclipse.cdt.core.IBinaryParser.IBinaryObject;
import org.eclipse.cdt.debug.core.ICDIDebugger2;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.SharedLibraryManager;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.CLITargetAttach;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class GDBCDIDebugger2 implements ICDIDebugger2 {
	@Override
	public ICDISession createDebuggerSession(ILaunch launch, IBinaryObject exe, IProgressMonitor monitor) throws CoreException {
		return createSession(launch, exe.getPath().toFile(), monitor);
	}

	@Override
	public ICDISession createSession(ILaunch launch, File executable, IProgressMonitor monitor) throws CoreException {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		String gdb = getGDBPath(launch).toOSString();
		String gdbinit = config.getAttribute(IMILaunchConfigurationConstants.ATTR_GDB_INIT, ""); //$NON-NLS-1$
		String wd = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, (String) null);
		File cwd = wd == null ? null : new File(wd);
		Session session;
		try {
			switch (getSessionType(config)) {
			case MISession.ATTACH:
				// gdb attaches when the session starts (doStartSession): a remote debugger first has its server attach
				session = MIPlugin.getDefault().createCSession(gdb, "mi", executable, -1, null, cwd, gdbinit, monitor); //$NON-NLS-1$
				break;
			case MISession.CORE:
				session = MIPlugin.getDefault().createCSession(gdb, "mi", executable, //$NON-NLS-1$
						new File(config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_COREFILE_PATH, "")), cwd, gdbinit, monitor); //$NON-NLS-1$
				break;
			default:
				session = MIPlugin.getDefault().createCSession(gdb, "mi", executable, cwd, gdbinit, monitor); //$NON-NLS-1$
			}
			session.setConfiguration(getSessionConfiguration(session));
		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, MIPlugin.PLUGIN_ID, "Cannot start the debugger: " + e.getMessage(), e)); //$NON-NLS-1$
		}
		doStartSession(launch, session, monitor);
		return session;
	}

	/** Sets the session up once gdb runs: its shared library options, then the process to attach to or the core file. */
	protected void doStartSession(ILaunch launch, Session session, IProgressMonitor monitor) throws CoreException {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		initializeLibraries(config, session);
		if (getSessionType(config) == MISession.ATTACH)
			startAttachGDBSession(config, session, monitor);
		if (getSessionType(config) == MISession.CORE)
			startCoreGDBSession(config, session, monitor);
	}

	/** Has gdb attach to the configuration's process, if it names one. */
	protected void startAttachGDBSession(ILaunchConfiguration config, Session session, IProgressMonitor monitor) throws CoreException {
		int pid = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_ATTACH_PROCESS_ID, -1);
		if (pid <= 0)
			return;
		MISession mi = getMISession(session);
		try {
			CLITargetAttach attach = mi.getCommandFactory().createCLITargetAttach(pid);
			mi.postCommand(attach);
			attach.getMIInfo();
			mi.getMIInferior().setInferiorPID(pid);
			mi.getMIInferior().setConnected();
		} catch (MIException e) {
			session.terminate();
			throw newCoreException("Cannot attach to process " + pid + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** A core session's core file is given to gdb when it starts, so nothing is left to do. */
	protected void startCoreGDBSession(ILaunchConfiguration config, Session session, IProgressMonitor monitor) throws CoreException {
	}

	protected MISession getMISession(Session session) {
		Target[] targets = session.getTargets();
		return targets.length == 0 ? null : targets[0].getMISession();
	}

	protected CoreException newCoreException(String message, Throwable exception) {
		return new CoreException(new Status(IStatus.ERROR, MIPlugin.PLUGIN_ID, message, exception));
	}

	protected IPath getGDBPath(ILaunch launch) throws CoreException {
		return new Path(launch.getLaunchConfiguration().getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUG_NAME,
				IMILaunchConfigurationConstants.DEBUGGER_DEBUG_NAME_DEFAULT));
	}

	protected int getSessionType(ILaunchConfiguration config) throws CoreException {
		String mode = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
		if (ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH.equals(mode))
			return MISession.ATTACH;
		if (ICDTLaunchConfigurationConstants.DEBUGGER_MODE_CORE.equals(mode))
			return MISession.CORE;
		return MISession.PROGRAM;
	}

	protected ICDISessionConfiguration getSessionConfiguration(ICDISession session) {
		// This stub always gives no session configuration, unlike CDT, where this method gives the
		// MI session's own configuration. The session therefore carries a null configuration,
		// which CDebugTarget.ended in this document treats as ending the session once the debugged
		// program exits.
		return null;
	}

	protected void initializeLibraries(ILaunchConfiguration config, Session session) throws CoreException {
		SharedLibraryManager mgr = session.getSharedLibraryManager();
		List<String> paths = config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_SOLIB_PATH, new java.util.ArrayList<String>());
		try {
			for (Target t : session.getTargets()) {
				mgr.setAutoLoadSymbols(t, config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_AUTO_SOLIB, true));
				mgr.setStopOnSolibEvents(t, config.getAttribute(IMILaunchConfigurationConstants.ATTR_DEBUGGER_STOP_ON_SOLIB_EVENTS, false));
				if (!paths.isEmpty())
					mgr.setSharedLibraryPaths(t, paths.toArray(new String[0]));
			}
		} catch (CDIException e) {
			throw new CoreException(new Status(IStatus.ERROR, MIPlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}
}
