/*
 * Restarts a remote program being debugged in a CDT session that belongs to a QDELaunch.
 * canRestart decides from the launch configuration and the target's state whether a restart is
 * offered. restart detaches the debugger from the current process, launches the executable on the
 * target again, attaches the MI session to the new process, and resumes to the stop symbol. Both
 * methods act on the debug target given to the constructor. restart replaces the launch's process
 * to debug and resets its launch service. While it runs, the session configuration's
 * terminate-on-exit flag is switched off, and a finally block restores it.
 */
package com.alrarix.tools.ide.qde.internal.ui;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.QDESessionConfiguration;
import com.alrarix.tools.ide.qde.internal.ui.launch.QDELaunchUtils;
import com.alrarix.tools.utils.target.TargetProcess;
import com.alrarix.tools.utils.target.TargetServiceLaunch;

import java.io.IOException;
import java.util.List;
import java.util.Properties;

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

public class QDERestarter implements IRestart {

	/**
	 * The debug target this restarter acts on; it is set once in the constructor and read through
	 * getDebugTarget.
	 */
	private CDebugTarget fDebugTarget;
	
	public QDERestarter( CDebugTarget target ) {
		fDebugTarget = target;
	}
	
	/**
	 * @see IRestart#canRestart()
	 */
	public boolean canRestart() {
		// The cast relies on the launch being a QDELaunch, which QDERestartAdapterFactory checks
		// before it creates a restarter.
		QDELaunch launch = (QDELaunch)getDebugTarget().getLaunch();
		ILaunchConfiguration config = launch.getLaunchConfiguration();		

		try {
			// A configuration with active tool delegates is never restartable.
			if ( hasExternalTools( config ) ){
				return false;
			}

			// A missing start-mode attribute counts as run; attach and core modes refuse a
			// restart.
			String mode = config.getAttribute( "org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run" ); //$NON-NLS-1$ //$NON-NLS-2$

			if ( "attach".equals( mode ) || "core".equals( mode ) ) { //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}
		} catch( CoreException e ) {
			// An error while reading the configuration makes the restart unavailable instead of
			// propagating.
			return false;
		}
		
		// Otherwise a restart is allowed only while the target is available and suspended.
		return (getDebugTarget().isAvailable() && getDebugTarget().isSuspended());
	}

    /**
     * @see org.eclipse.cdt.debug.core.model.IRestart#restart()
     */
    public void restart() throws DebugException {
        QDELaunch launch = (QDELaunch)getDebugTarget().getLaunch();

        IQNXProcess process = launch.getProcessToDebug();
        // With no process to debug, restart returns without doing anything.
        if (process != null) {
            Session session = (Session)launch.getSession();
            ICDISessionConfiguration sc = session.getConfiguration();
            QDESessionConfiguration sessionConfig = null;
            
            boolean oldTerminateOnExit = true;
            // Only a QDESessionConfiguration exposes the flag; for any other configuration
            // sessionConfig stays null, so the finally block leaves it alone.
            if (sc instanceof QDESessionConfiguration) {
                sessionConfig = (QDESessionConfiguration)sc;
                oldTerminateOnExit = sessionConfig.terminateSessionOnExit();
                sessionConfig.terminateSessionOnExit(false);
            }

            try {
                MISession miSession = getMISession(session);
                CommandFactory factory = miSession.getCommandFactory();
                // A process that is still alive is detached over MI first, and the code waits for
                // the reply. A null reply becomes an MIException, which is reported as a detach
                // failure; the process is terminated only after a successful detach.
                if (!process.isTerminated()) {
                    
                    try {
                        MITargetDetach detach = factory.createMITargetDetach();
                        miSession.postCommand(detach);
                        MIInfo info = detach.getMIInfo();
                        if (info == null) {
                            throw new MIException("No answer");
                        }
                    } catch (MIException e) {
                        throw new DebugException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, "Detach failed.", e));
                    }
                    process.terminate();
                }
                // The old process is removed whether it had already ended or was just terminated.
                launch.removeProcess(process);
                launch.setProcessToDebug(null);

                // The reset comes before getLaunchService, whose result is then used both for the
                // remote environment and to start the new process.
                launch.resetLaunchService();
                try {
                    TargetServiceLaunch launchService = launch.getLaunchService();
                    ILaunchConfiguration config = launch.getLaunchConfiguration();
                    String[] args = LaunchUtils.getProgramArgumentsArray(config);
                    Properties remoteEnvironment = QDELaunchUtils.getRemoteEnvironmentProperties(launchService);
                    // The launch's library paths are merged into the environment read from the
                    // target through the launch service.
                    Properties envVariables = QDELaunchUtils.updateLibraryPaths(config, remoteEnvironment, launch.getLibPaths());
                    IPath workingDir = new Path(config.getAttribute("org.eclipse.cdt.launch.WORKING_DIRECTORY", "")); //$NON-NLS-1$ //$NON-NLS-2$
                    String usePty = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_USE_PTY, "pickaptyforme"); //$NON-NLS-1$
                    // The executable is relaunched with the configured arguments, environment,
                    // working directory and pty setting, and it becomes the launch's new process
                    // to debug.
                    TargetProcess targetProcess = QDELaunchUtils.remoteLaunch( launch.getTargetConnection(), launchService,
                		                                     		           launch.getRemoteExecutable(), args,
                                         		                               envVariables, workingDir, usePty,
                                         		                               true, null);
                    process = QDEDebugCorePlugin.newProcess(launch, targetProcess, QDELaunchUtils.renderProcessLabel(launch));
                    launch.setProcessToDebug(process);
                    launchService.setFlags(32768);
                    // The debugger attaches by the launch's target process id and waits for the
                    // answer; a null answer is turned into an MIException.
                    CLITargetAttach attach = factory.createCLITargetAttach(launch.getTargetProcessId());
                    miSession.postCommand(attach);
                    MIInfo info = attach.getMIInfo();
                    if (info == null) {
                        throw new MIException("No answer");
                    }
                    try {
                        // The launch service is started only after the attach has succeeded; an
                        // IOException here is reported as a release failure.
                        launchService.start();
                    } catch (IOException e) {
                        throw new DebugException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, "Release failed.", e));
                    }
                    // Debugging resumes at the configured stop symbol, which defaults to main.
                    String stopSymbol = launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "main"); //$NON-NLS-1$ //$NON-NLS-2$
                    getDebugTarget().start(stopSymbol, true);
                } catch (CoreException e) {
                    // A CoreException keeps its own status; an MIException from the attach is
                    // wrapped in an ERROR status.
                    throw new DebugException(e.getStatus());
                } catch (MIException e) {
                    throw new DebugException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), IStatus.OK, "Detach failed.", e));
                }
            } finally {
                // Runs on every exit path, thrown exceptions included, so the flag returns to its
                // earlier value.
                if (sessionConfig != null) {
                    sessionConfig.terminateSessionOnExit(oldTerminateOnExit);
                }
            }
        }
    }

	
	/**
	 * Returns the MI session of the first CDI target when that target is an MI Target. It returns
	 * null when there are no targets or the first target is another kind.
	 */
	protected MISession getMISession( Session session ) {
		ICDITarget[] targets = session.getTargets();
		if ( targets.length != 0 && targets[0] instanceof Target ) {
			return ((Target)targets[0]).getMISession();
		}
		return null;
	}
	
	protected CDebugTarget getDebugTarget() {
		return fDebugTarget;
	}

	private boolean hasExternalTools( ILaunchConfiguration config ) throws CoreException {
		// Gives true only when the attribute holds a non-empty list; a missing attribute defaults
		// to null and counts as no tools.
		List delegateIDs = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, (List)null );
		return (delegateIDs != null && !delegateIDs.isEmpty());
	}
}
