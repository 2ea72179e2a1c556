/*
 * Restarts a suspended CDT debug target of a QDE launch by replacing the debugged remote process
 * while keeping the same MI debugger session. canRestart refuses when tool delegates are active,
 * when the start mode is attach or core, or when the target is unavailable or not suspended.
 * restart detaches from the old process, terminates and removes it, and relaunches the executable
 * through the launch's target service using the configuration's arguments, environment, working
 * directory and pty setting. It then attaches the existing MI session to the new process id,
 * starts the service and restarts the debug target. Terminate-on-exit is switched off for the
 * whole sequence and restored in a finally block, so losing the old process does not end the
 * session.
 */
package com.alrarix.tools.ide.qde.internal.ui;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.QDESessionConfiguration;
import com.alrarix.tools.ide.utils.target.TargetProcess;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.core.model.IRestart;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.CLITargetAttach;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MITargetDetach;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.launch.LaunchUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;

public class QDERestarter  implements IRestart {

	/**
	 * The target being restarted; its launch is cast to IQDELaunch in canRestart and to QDELaunch
	 * in restart, so it must be a QDE launch.
	 */
	private CDebugTarget fDebugTarget;

	public QDERestarter(CDebugTarget target) {
		fDebugTarget = target;
	}

	public boolean canRestart() {
		IQDELaunch launch = (IQDELaunch) getDebugTarget().getLaunch();
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		// Any CoreException while reading the configuration makes the answer false rather than
		// propagating.
		try {
			// Do not allow to restart if external tools are defined
			if( hasExternalTools(config) )
				return false;
			// Do not allow to restart in attach and core modes
			String debugMode = config.getAttribute(ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_START_MODE, ICDTLaunchConfigurationConstants.DEBUGGER_MODE_RUN);
			// The attribute defaults to run mode, so a configuration without it passes both mode
			// checks.
			if( ICDTLaunchConfigurationConstants.DEBUGGER_MODE_ATTACH.equals( debugMode ) )
				return false;
			if( ICDTLaunchConfigurationConstants.DEBUGGER_MODE_CORE.equals( debugMode ) )
				return false;
		}
		catch( CoreException e ) {
			return false;
		}        
		return getDebugTarget().isAvailable() && getDebugTarget().isSuspended();
	}

	public void restart() throws DebugException {
		QDELaunch launch = (QDELaunch)getDebugTarget().getLaunch();
		
		// With no process to debug, restart returns without doing anything.
		IQNXProcess process = launch.getProcessToDebug();

		if( process != null ) {
			Session session = (Session)launch.getSession();

			ICDISessionConfiguration sc = session.getConfiguration();
			QDESessionConfiguration sessionConfig = null;
			// This default only matters when the configuration is not a QDESessionConfiguration,
			// and then the finally block restores nothing.
			boolean oldTerminateOnExit = true;
            if (sc instanceof QDESessionConfiguration) {
                sessionConfig = (QDESessionConfiguration)sc;
				oldTerminateOnExit = sessionConfig.terminateSessionOnExit();
				sessionConfig.terminateSessionOnExit( false );
            }
			try {
				// Uses the MI session of the session's first target; getMISession returns null if
				// that target is not an MI Target.
				MISession miSession = getMISession( session );		
				CommandFactory factory = miSession.getCommandFactory();
				//Disconnect from the target
				if( !process.isTerminated() ) {
					// A null MIInfo means the detach got no reply and is treated as a failure.
					try 
					{
						MITargetDetach detach = factory.createMITargetDetach();
						miSession.postCommand(detach);
						MIInfo info = detach.getMIInfo();
						if (info == null) {
							throw new MIException("No answer");
						}
					} catch (MIException e) {
						throw new DebugException( new Status( IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), 0,
								"Detach failed.", e)); //$NON-NLS-1$
					}
					process.terminate();
				}

				// The old process is dropped from the launch and the service is reset before
				// relaunching, so the launch refers only to the new process.
				launch.removeProcess( process );
				launch.setProcessToDebug( null );
				launch.resetLaunchService();
				// Remote execution through a launcher
				try {
		    		TargetServiceLaunch launchService = launch.getLaunchService();
		    		ILaunchConfiguration config = launch.getLaunchConfiguration(); 
		    		IPath remoteExecutionPath = launch.getRemoteExecutable();
		    		
		    		String[] args = LaunchUtils.getProgramArgumentsArray( config );
		    		Properties remoteEnvironment = QDELaunchUtils.getRemoteEnvironmentProperties( launchService );
		    		Properties envVariables = QDELaunchUtils.updateLibraryPaths(config, remoteEnvironment, launch.getLibPaths());
		    		
					// When the working-directory attribute is missing, an empty path is passed.
					IPath workingDir = new Path( config.getAttribute( ICDTLaunchConfigurationConstants.ATTR_WORKING_DIRECTORY, "" ) ); //$NON-NLS-1$
					String usePty = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY, "pickaptyforme" ); //$NON-NLS-1$
					
					TargetProcess targetProcess = QDELaunchUtils.remoteLaunch( launch.getTargetConnection(), 
							launchService, remoteExecutionPath, args, envVariables, workingDir, 
				    		usePty, true, null);
					 
					// The new process becomes the launch's process to debug before the attach,
					// which takes its id from the launch.
					process = QDEDebugCorePlugin.newProcess( launch, targetProcess, QDELaunchUtils.renderProcessLabel( launch ) );
					launch.setProcessToDebug( process );
					//Attach to the target
					launchService.setFlags(32768);
					// The existing MI session is reused and attached by process id instead of
					// starting a new debugger.
					CLITargetAttach attach = factory.createCLITargetAttach(launch.getTargetProcessId());
					miSession.postCommand(attach);
					MIInfo info = attach.getMIInfo();
					if (info == null) {
						throw new MIException("No answer");
					}
					try 
					{
						// The service is started only after the attach has answered; an
						// IOException here is reported as a release failure.
						launchService.start();
					} catch (IOException e) {
						throw new DebugException(new Status(IStatus.ERROR,
								QdeUiPlugin.getUniqueIdentifier(), 0, "Release failed." , e)); //$NON-NLS-1$
					}
					// Finally start the debug target
					String stopSymbol = launch.getLaunchConfiguration().getAttribute(
							ICDTLaunchConfigurationConstants.ATTR_DEBUGGER_STOP_AT_MAIN_SYMBOL,
							ICDTLaunchConfigurationConstants.DEBUGGER_STOP_AT_MAIN_SYMBOL_DEFAULT );
					// Resumes the debug target, using the configuration's stop-at-main symbol or
					// the CDT default.
					getDebugTarget().start( stopSymbol, true );
				}
				catch( CoreException e ) {				
					throw new DebugException( e.getStatus() );
				}
				catch (MIException e) {
					// The MIException caught here comes from the attach step, including a missing
					// reply.
					throw new DebugException( new Status( IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), 0, 
							"Detach failed.", e ) ); //$NON-NLS-1$
				}
			}
			finally {
                 // Restores the saved flag whether the restart succeeded or threw.
                 if( sessionConfig != null)
					sessionConfig.terminateSessionOnExit( oldTerminateOnExit );
			}
		}
	}

	protected MISession getMISession( Session session ) {
		ICDITarget[] targets = session.getTargets();
		if( targets.length != 0 && targets[0] instanceof Target )
			return ((Target)targets[0]).getMISession();
		// Returns null when the session has no targets or the first one is not an MI Target.
		return null;
	}

	protected CDebugTarget getDebugTarget() {
		return fDebugTarget;
	}

	private boolean hasExternalTools(ILaunchConfiguration config) throws CoreException {
		List delegateIDs = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, (List) null);
		// A missing attribute (null) or an empty list both count as having no external tools.
		return (delegateIDs != null) && !delegateIDs.isEmpty();
	}	
}
