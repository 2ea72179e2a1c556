/*
 * Specialises the CDT GDB debugger for QNX targets. createSession first checks the launch. A core
 * session (type 2) needs an executable and a core file that both parse as ELF. Any other session
 * needs a QDELaunch whose target can start pdebug through qconn. doStartSession stores the session
 * on a QDELaunch and starts only core-file sessions. qconn sessions are started later by
 * startQNXSession, which selects the remote target over MI, applies shared-library settings and
 * then attaches to the launch's target process id.
 */
package com.alrarix.tools.ide.qde.debug.internal.core;

import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.TargetServiceLaunch;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration;
import org.eclipse.cdt.debug.mi.core.GDBCDIDebugger2;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MIPlugin;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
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

public class QDECDIDebugger extends GDBCDIDebugger2 {

	/**
	 * Ends the session when one is given; a CDIException from terminate is swallowed, so this
	 * method never reports a failure.
	 */
	public void terminateSession(ICDISession session) {
		if ( session != null ) {
			try {
				session.terminate();
			}
			catch(CDIException e) {
			}
		}
	}

	/**
	 * Connect to the target for this session
	 * @param session
	 * @param connection
	 * @throws CoreException
	 */
	private void connect( Session session, ITargetConnection connection ) throws CoreException {
		// For a qconn descriptor the arguments become "qnx" then "host:port", e.g. host "board"
		// and port 8000 give ["qnx", "board:8000"]; for any other connection object the list stays
		// empty.
		ArrayList params = new ArrayList(3); 
		Object connectionObject = connection.getTargetConfiguration().getType().getDelegate().createConnectionObject( connection );
		if ( connectionObject instanceof IQConnDescriptor ) {
			params.add( "qnx" ); //$NON-NLS-1$
			IQConnDescriptor qconnDesc = (IQConnDescriptor) connectionObject;
			// The port is passed as a String so MessageFormat applies no number grouping, which
			// would otherwise turn 8000 into "8,000" in many locales.
			params.add( MessageFormat.format("{0}:{1}",  //$NON-NLS-1$
					new String[] { 
						qconnDesc.getQConnHostName(), 
						String.valueOf( qconnDesc.getQConnPort() ) } ) ); 
		}
		MISession miSession = getMISession( session );
		CommandFactory factory = miSession.getCommandFactory();
		try {
			MITargetSelect select = factory.createMITargetSelect( (String[]) params.toArray( new String[ params.size() ] ) );
			miSession.postCommand( select );
			MIInfo info = select.getMIInfo();
			// A null MIInfo means gdb gave no reply; raising an MIException routes it into the
			// catch below, so it is reported as a failed connection naming the target.
			if ( info == null ) {
				throw new MIException( "No answer" );		 //$NON-NLS-1$
			}
		}
		catch( MIException e ) {
			throw newCoreException( 
					MessageFormat.format(
							"Attempt to connect to the target ''{0}'' failed.", //$NON-NLS-1$
					new String[] { connection.getName() } ), 
					e );
		}
	}

	/**
	 * Attaches gdb to a process on the target that connect has already selected;
	 * startQNXGDBSession calls it after connect.
	 */
	private void attachToProcess(Session session, int pid) throws CoreException{

		MISession miSession = getMISession( session );
		CommandFactory factory = miSession.getCommandFactory();
		try {
			CLITargetAttach attach = factory.createCLITargetAttach( pid );
			miSession.postCommand( attach );
			MIInfo info = attach.getMIInfo();
			if ( info == null ) {
				throw new MIException( MIPlugin.getResourceString( "src.common.No_answer" ) );					 //$NON-NLS-1$
			}
			// The pid and connected flag are set only after gdb answers; on failure the catch
			// throws, so the suspend and update below are skipped.
			miSession.getMIInferior().setInferiorPID( pid );
			miSession.getMIInferior().setConnected();
		}
		catch( MIException e ) {
			throw newCoreException( 
					MessageFormat.format( 
							MIPlugin.getResourceString( "src.GDBCDIDebugger2.2" ),   //$NON-NLS-1$
							new Integer[] { new Integer( pid ) } ), 
					e );
		}
		// An attached process is stopped, so the inferior is marked suspended and update refreshes
		// its state.
		miSession.getMIInferior().setSuspended();
		miSession.getMIInferior().update();		
	}
	
	public void startQNXSession(QDELaunch launch, ILaunchConfiguration config, IProgressMonitor monitor) throws CoreException {
		Session session = (Session)launch.getSession();
		// The start mode defaults to "run"; only "run" and "attach" start a session, and any other
		// mode leaves the session unstarted.
		String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run"); //$NON-NLS-1$ //$NON-NLS-2$
		if ( "run".equals(debugMode) ||  //$NON-NLS-1$
			 "attach".equals(debugMode)) { //$NON-NLS-1$
			
			startQNXGDBSession(launch, config, session, monitor);
		}
	}
	
	private void startQNXGDBSession(QDELaunch launch, ILaunchConfiguration config, 
			Session session, IProgressMonitor monitor) throws CoreException {
		
		// Steps run in this order: select the remote target, apply the library settings, then
		// attach to the process id the launch holds.
		Session qdeSession = (Session)launch.getSession();
		connect( qdeSession,  launch.getTargetConnection() );
		initializeLibraries(config, session);
		
		attachToProcess(qdeSession, launch.getTargetProcessId());
	}
	
	/**
	 * Records the session on a QDE launch and starts a core file session
	 * when the configuration asks for one
	 * @param launch QDE Launch
	 * @param session GDB (pre)initialized session
	 * @param monitor Progress Monitor 
	 * @throws CoreException Any problems creating the session
	 */
	protected void doStartSession(ILaunch launch,  Session session, IProgressMonitor monitor) throws CoreException {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		QDELaunch qlaunch = null;
		// Only a QDELaunch keeps the session, and startQNXSession later reads it back through
		// getSession.
		if ( launch instanceof QDELaunch ) {
			qlaunch = (QDELaunch)launch;
			qlaunch.setSession(session);
		}

		// The overridden getSessionType reports every non-core type as 1, so only core sessions
		// (2) start here.
		int sessionType = getSessionType(config);
		/*
		 * CORE path; qconn sessions are started by startQNXSession
		 */
		if (sessionType == 2) {
			initializeLibraries(config, session);
			// Cancellation is checked between library setup and the start of the core session.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			startCoreGDBSession(config, session, monitor);
		}
	}

	/**
	 * Anything other than a core session (2) is treated as an attach session (1)
	 */
	protected int getSessionType(ILaunchConfiguration config) throws CoreException {
		// For example, a superclass value of 0 becomes 1, while 2 stays 2.
		int sessionType = super.getSessionType(config);
		return sessionType != 2 ? 1 : sessionType;
	}	
	
	protected IPath getGDBPath(ILaunch launch) throws CoreException {
		// A CoreException is thrown when the gdb path cannot be resolved.
		IPath result = Path.EMPTY;
		try {
			// Uses the configured debugger name unless it is plain "gdb"; in that case the name
			// nto<cpu>-gdb is built from the program's ELF CPU.
			result = new Path(QDEDebugConfigUtils.getGdbPath(launch.getLaunchConfiguration()));
		} catch (CoreException e) {
			// Both CoreException and CDIException become a CoreException with the same message, so
			// callers handle only one type.
			throw newCoreException("Invalid gdb path", e);
		} catch (CDIException e) {
			throw newCoreException("Invalid gdb path",e);
		} 
		return result;
	}

	protected ICDISessionConfiguration getSessionConfiguration(ICDISession session) {
		return new QDESessionConfiguration( (Session)session );
	}
	
	public ICDISession createSession(ILaunch launch, File executable, IProgressMonitor monitor) throws CoreException {
		// Validation runs before the superclass, so an invalid launch fails with its validation
		// status and gdb is never started.
		IStatus status = preValidateSession( launch, executable );
		if ( !status.isOK() ) {
			throw new CoreException( status );
		}
		return super.createSession(launch, executable, monitor);
	}
	
	private IStatus preValidateSession( ILaunch launch, File executable ) throws CoreException {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		int configType = super.getSessionType(config);
		// Any non-core session is refused unless the launch is a QDELaunch.
		if(	configType != 2 && 
			!(launch instanceof QDELaunch) )
		{
			return new Status( IStatus.ERROR, QDEDebugCorePlugin.PLUGIN_ID, 0, "Cannot create local debug session with QNX GDB Debugger. " +
					"This debugger is only available in qconn debug session or for postmortem debugging. " +
					"Select a different debugger for this launch configuration.", null );
		}
		
		if ( configType == 2 ) {
			try {
				// Each ELF file is opened and disposed at once only to check that it parses; an
				// IOException from either file fails the validation.
				new ElfHelper( executable.getAbsolutePath() ).dispose();
				String corePath = config.getAttribute("org.eclipse.cdt.launch.COREFILE_PATH",""); //$NON-NLS-1$
				new ElfHelper( corePath ).dispose();
			}
			catch(IOException e) {
				return new Status( IStatus.ERROR, QDEDebugCorePlugin.PLUGIN_ID, 1, "Executable or Core file is invalid or corrupted", e );					
			}
		}
		
		// For a QDELaunch, a service built from the qconn descriptor must start "pdebug"; a result
		// of 0 or less counts as a failure.
		if ( launch instanceof QDELaunch ) {
			QDELaunch qlaunch  = (QDELaunch) launch;
            IQConnDescriptor desc = qlaunch.getLaunchService().getQConnSocket().getQConnDescriptor();
            TargetServiceLaunch service;
            try {
                service = new TargetServiceLaunch(desc);
            }
            catch (Exception e) {
            	return new Status( IStatus.ERROR, QDEDebugCorePlugin.PLUGIN_ID, 1, "Cannot connect to a target", e);
			}
            try {
                int i = service.startCommand("pdebug");
                if (i <= 0) {
                	return new Status( IStatus.ERROR, QDEDebugCorePlugin.PLUGIN_ID, "Cannot launch pdebug");
                }
            }
            catch (QConnException e) {
            	String message = e.getMessage();
                // Rewrites the target's message, e.g. "launcher@pdebug: Error: not found" becomes
                // "pdebug reported an error: not found".
                message = message.replaceAll("launcher@", "");
                message = message.replaceAll(": Error:", " reported an error:");
                return new Status( IStatus.ERROR, QDEDebugCorePlugin.PLUGIN_ID, "Error", new IOException( "Cannot locate 'pdebug' binary on the target (default /usr/bin/pdebug):\n" + message) );
            }
            catch (IOException e) {
            	String message = e.getMessage();
                return new Status( IStatus.ERROR, QDEDebugCorePlugin.PLUGIN_ID, "Error", new IOException( "Cannot launch pdebug: " + message) );
            }
		}	
		
		// OK is returned only after every applicable check has passed.
		return Status.OK_STATUS;
	}

	
	protected void initializeLibraries(ILaunchConfiguration config, Session session) throws CoreException {
		// Delegates unchanged; doStartSession and startQNXGDBSession both reach the superclass
		// through this method.
		super.initializeLibraries(config, session);
	}
	
}
