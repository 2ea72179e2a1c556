/*
 * Sets up a GDB-based CDI debugger that either attaches to a process through a remote target
 * connection or opens a core file for postmortem debugging. createSession validates first.
 * Non-core sessions need a QDELaunch, core sessions need an executable and core file that both
 * parse as ELF, and a QDELaunch also needs the "pdebug" command to start on the target.
 * doStartSession stores the session on the launch and does work only for core sessions (type 2).
 * For remote launches, startQNXSession later selects the target, applies shared-library options
 * and attaches to the launch's process id, in that order.
 */
package com.alrarix.tools.ide.qde.debug.internal.core;

import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.GDBCDIDebugger2;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.MICoreUtils;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MIPlugin;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.SharedLibraryManager;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.CLITargetAttach;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MITargetSelect;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

@SuppressWarnings("restriction")
class QDEPDebugCDIDebugger extends GDBCDIDebugger2 implements IQDECDIDebugger {

	/**
	 * A null session is ignored, and a CDIException from terminate is caught and dropped, so
	 * callers get no failure signal.
	 */
	@Override
	public void terminateSession(ICDISession cdiSession) {
		if (cdiSession != null){
			try {
				cdiSession.terminate();
			} catch (CDIException e) {	}
		}
	}

	/**
	 * Builds the target-select parameters from the object that the target type's delegate creates
	 * for this connection. An IQConnDescriptor adds a protocol word and "host:port". Any other
	 * object leaves the list empty, and the select command is still posted with no parameters.
	 */
	private void connect(Session session, ITargetConnection targetConn) throws CoreException {
		List<String> params = new ArrayList<String>(3);

		Object o = targetConn.getTargetConfiguration().getType().getDelegate().createConnectionObject(targetConn);
		if (o instanceof IQConnDescriptor) {
			params.add("qnx"); //$NON-NLS-1$
			IQConnDescriptor conn = (IQConnDescriptor) o;
			// The port goes through String.valueOf so MessageFormat inserts it as text. For
			// example, host "board1" and port 8000 give "board1:8000" rather than a locale-grouped
			// "8,000".
			params.add(MessageFormat.format("{0}:{1}", conn.getQConnHostName(), String.valueOf(conn.getQConnPort()))); //$NON-NLS-1$
		}

		MISession miSession = getMISession(session);
		CommandFactory factory = miSession.getCommandFactory();
		try {
			MITargetSelect select = factory.createMITargetSelect(params.toArray(new String[params.size()]));
			miSession.postCommand(select);
			MIInfo info = select.getMIInfo();
			// A missing reply is turned into an MIException so the single catch wraps every
			// failure in a CoreException that names the connection.
			if (info == null) {
				throw new MIException("No answer"); //$NON-NLS-1$
			}
		} catch (MIException ex) {
			throw newCoreException(MessageFormat.format("Attempt to connect to the target ''{0}'' failed.", targetConn.getName()), ex); //$NON-NLS-1$
		}
	}
	
	/**
	 * Sends a CLI attach for pid and records the pid as the inferior and marks it connected only
	 * after a reply arrives; a missing reply throws before any inferior state changes.
	 */
	private void attachToProcess( Session session, int pid ) throws CoreException {
		MISession miSession = getMISession( session );
		CommandFactory factory = miSession.getCommandFactory();
		try {
			CLITargetAttach attach = factory.createCLITargetAttach( pid );
			miSession.postCommand( attach );
			MIInfo info = attach.getMIInfo();
			if ( info == null ) {
				throw new MIException( MIPlugin.getResourceString( "src.common.No_answer" ) ); //$NON-NLS-1$
			}
			miSession.getMIInferior().setInferiorPID( pid );
			miSession.getMIInferior().setConnected();
		} catch( MIException ex ) {
			throw newCoreException( MessageFormat.format( MIPlugin.getResourceString( "src.GDBCDIDebugger2.2" ), new Object[] { Integer.valueOf( pid ) } ), ex ); //$NON-NLS-1$
		}
		// These calls run only after a successful attach, since any failure has already thrown,
		// leaving the inferior marked as stopped with refreshed state.
		miSession.getMIInferior().setSuspended();		
		miSession.getMIInferior().update();
	}

	@Override
	public boolean startQNXSession(QDELaunch launch, ILaunchConfiguration config, IProgressMonitor monitor) throws CoreException {
		Session session = (Session)launch.getSession();
		// The start mode defaults to "run" when unset. Only "run" and "attach" trigger the
		// connect-and-attach sequence; any other mode does nothing, and the result is false in
		// every case.
		String debugMode = config.getAttribute( "org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run" ); //$NON-NLS-1$ //$NON-NLS-2$
		if ("run".equals(debugMode) || "attach".equals(debugMode)) { //$NON-NLS-1$ //$NON-NLS-2$
			startQNXGDBSession(launch, config, session, monitor);
		}
		return false;
	}
	
	private void startQNXGDBSession(QDELaunch launch, ILaunchConfiguration config, Session session, IProgressMonitor monitor) throws CoreException	{
		Session qdeSession = (Session)launch.getSession();
 
		// Connecting comes first so the library settings and the attach that follow are sent to
		// the remote target.
		connect(qdeSession, launch.getTargetConnection());
		initializeLibraries( config, session );
		attachToProcess(qdeSession, launch.getTargetProcessId());		
	}
	
	/**
	 * The session is stored on a QDELaunch so startQNXSession can read it back through getSession.
	 * Attach sessions are only recorded here; their connection happens in startQNXSession.
	 */
	protected void doStartSession(ILaunch launch, Session session, IProgressMonitor monitor) throws CoreException	{
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		if (launch instanceof QDELaunch) {
			((QDELaunch)launch).setSession(session);
		}

		int startMode = getSessionType(config);

		// 2 is the core (postmortem) session type
		if (startMode == 2) {
			initializeLibraries( config, session );
			// Cancellation is checked after library setup and before the core session starts, and
			// it surfaces as OperationCanceledException.
			if ( monitor.isCanceled() ) {
				throw new OperationCanceledException();
			}
			startCoreGDBSession(config, session, monitor);			
		}
	}

	/**
	 * Any session type other than core (2) is reported as an attach session (1).
	 */
	@Override
	protected int getSessionType( ILaunchConfiguration config ) throws CoreException {
		// preValidateSession calls the superclass directly, so it sees the unmapped type, while
		// callers of this method see only 1 or 2.
		int type = super.getSessionType(config);
		if (type != 2)
			type = 1;
		return type;
	}

	/**
	 * If the gdb path cannot be read, a CoreException is thrown.
	 */
	protected IPath getGDBPath(ILaunch launch) throws CoreException {
		IPath path = Path.EMPTY;
		String progName = null;
		try {
			// A CoreException from reading the configured path is rewrapped with the message
			// "Invalid gdb path".
			progName = QDEDebugConfigUtils.getGdbPath(launch.getLaunchConfiguration());
			path = new Path(progName);
		} catch (CoreException e) {
			throw newCoreException("Invalid gdb path", e);  //$NON-NLS-1$
		}
		
		return path;
	}

	protected ICDISessionConfiguration getSessionConfiguration(ICDISession session) {
		// The cast assumes the given session is the MI Session implementation.
		return new QDESessionConfiguration((Session)session);
	}

	@Override
	public ICDISession createSession(ILaunch launch, File execFile, IProgressMonitor monitor) throws CoreException {
		// Validation runs before the superclass is asked to create a session, so a failing status
		// aborts with its message and super.createSession is not reached.
		IStatus status = preValidateSession(launch, execFile);
		if (!status.isOK()) {
			throw new CoreException(status);
		}
		return super.createSession(launch, execFile, monitor);
	}

	/**
	 * Returns the first failed check as an ERROR status and OK when every check passes.
	 */
	private IStatus preValidateSession(ILaunch launch, File execFile) throws CoreException {
		ILaunchConfiguration cfg = launch.getLaunchConfiguration();
		int type = super.getSessionType(cfg);

		if (type != 2) {
			if (!(launch instanceof QDELaunch)) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 0, 
						"Cannot create local debug session with QNX GDB Debugger. This debugger is only available in qconn debug session or for postmortem debugging. Select a different debugger for this launch configuration.", null);
			}
		}
		// Each ELF file is opened only to prove it parses. The executable's helper is disposed and
		// nulled before the core file's helper opens, so the finally block disposes only the
		// helper still open.
		ElfHelper elf = null;
		if (type == 2) {
			try {
				elf = new ElfHelper(execFile.getAbsolutePath());
				elf.dispose();
				elf = null;
				String corePath = cfg.getAttribute("org.eclipse.cdt.launch.COREFILE_PATH",""); //$NON-NLS-1$			
				elf = new ElfHelper(corePath);
			} catch (IOException e){
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 1, "Executable or Core file is invalid or corrupted", e);
			} finally {
				if (elf != null) {
					elf.dispose();
				}
			}
		}
		
		if (launch instanceof QDELaunch) {
			QDELaunch qlaunch = (QDELaunch) launch;
			// A short-lived TargetServiceLaunch is built from the launch's descriptor, and any
			// exception while constructing it becomes a "Cannot connect to a target" status.
			IQConnDescriptor desc = qlaunch.getLaunchService().getQConnSocket().getQConnDescriptor();
			TargetServiceLaunch service;
			try {
				service = new TargetServiceLaunch(desc);
			}
			catch (Exception e) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 1, "Cannot connect to a target", e); 
			}
			
			try {
				// A returned pid of zero or less is treated as a failed start.
				int pid = service.startCommand("pdebug");
				if (pid <= 0) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", "Cannot launch pdebug");
				}
			} catch (QConnException e) {
					// The target's error text is reworded before reporting. For example,
					// "launcher@pdebug: Error: not found" loses "launcher@" and then becomes
					// "pdebug reported an error: not found".
					String message = e.getMessage();
					message = message.replaceAll("launcher@", "");
					message = message.replaceAll(": Error:", " reported an error:");
					
					return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", "Error", 
							new IOException("Cannot locate 'pdebug' binary on the target (default /usr/bin/pdebug):\n"+message));
			} catch (IOException e) {
					String message = e.getMessage();
					return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", "Error", new IOException("Cannot launch pdebug: " + message));
			} finally {
				// Once the service is constructed it is disposed on every path, including the
				// early returns above.
				service.dispose();
			}
		}
		
		return Status.OK_STATUS;
	}
		
	/**
	 * Applies the shared-library settings to each target. When auto-load is on but stopping on
	 * library events is off, stopping and deferred breakpoints are forced on. Configured paths go
	 * ahead of the existing ones, so configured [a, b] with existing [c] gives [a, b, c].
	 */
	protected void initializeLibraries( ILaunchConfiguration config, Session session ) throws CoreException {
		try {
			SharedLibraryManager mgr = session.getSharedLibraryManager();
			boolean autolib = config.getAttribute( IMILaunchConfigurationConstants.ATTR_DEBUGGER_AUTO_SOLIB, true );
			boolean stopOnSolibEvents = config.getAttribute( IMILaunchConfigurationConstants.ATTR_DEBUGGER_STOP_ON_SOLIB_EVENTS, false );
			List libPaths = QDELaunchUtils.getSharedLibraryPathsAsList( config );
			ICDITarget[] dtargets = session.getTargets();
			for ( int i = 0; i < dtargets.length; i++ ) {
				Target target = (Target)dtargets[i]; 
				try {
					mgr.setAutoLoadSymbols( target, autolib );
					mgr.setStopOnSolibEvents( target, stopOnSolibEvents );
					mgr.setDeferredBreakpoint( target, false );
					// This override runs after the plain settings above, so it wins for the
					// auto-load-without-stopping case.
					if ( autolib && !stopOnSolibEvents ) {
						mgr.setStopOnSolibEvents( target, true );
						mgr.setDeferredBreakpoint( target, true );
					}
				} catch ( CDIException e ) {
				}
				if ( libPaths.size() > 0 ) {
					String[] oldPaths = mgr.getSharedLibraryPaths( target );
					String[] paths = new String[oldPaths.length + libPaths.size()];
					System.arraycopy( libPaths.toArray( new String[libPaths.size()] ), 0, paths, 0, libPaths.size() );
					System.arraycopy( oldPaths, 0, paths, libPaths.size(), oldPaths.length );
					mgr.setSharedLibraryPaths( target, paths );
				}
				File[] autoSolibs = MICoreUtils.getAutoSolibs( config );
				ArrayList libs = new ArrayList( autoSolibs.length );
				for ( int j = 0; j < autoSolibs.length; j++ ) {
					// Only the bare file name is kept, so "/lib/x/libfoo.so" becomes "libfoo.so".
					libs.add( new File( autoSolibs[j].getName() ) );
				}
				mgr.autoLoadSymbols( (File[])libs.toArray( new File[libs.size()] ) );
				// With both flags off, deferred breakpoints are enabled only when at least one
				// auto-solib entry exists.
				if ( !autolib && !stopOnSolibEvents ) {
					mgr.setDeferredBreakpoint( target, libs.size() > 0 );
				}
			}
		} catch ( CDIException e ) {
			// A CDIException outside the per-target flag block aborts the whole setup as a
			// CoreException whose message is the plugin text followed by the cause's message.
			throw newCoreException( MIPlugin.getResourceString( "src.GDBDebugger.Error_initializing_shared_lib_options" ) + e.getMessage(), e ); //$NON-NLS-1$
		}
	}
}
