/*
 * Controls the GDB command channel for a QDE launch, adding how the debugged QNX process is
 * stopped and how it is started. terminate chooses by launch kind: attach and serial sessions
 * abort through GDB, others kill the launch's process directly, and in each case the superclass
 * then shuts GDB down. startOrRestart, for non-attach sessions, can set a temporary breakpoint at
 * the entry symbol, then runs or continues the program and announces the started container to the
 * session. Both rely on the IQDELaunch passed in at construction.
 */
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IProcesses;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.service.IGDBBackend;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControlDMContext;
import org.eclipse.cdt.dsf.mi.service.IMIProcesses;
import org.eclipse.cdt.dsf.mi.service.MIProcesses;
import org.eclipse.cdt.dsf.mi.service.command.CommandFactory;
import org.eclipse.cdt.dsf.mi.service.command.output.MIBreakInsertInfo;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * adds terminate() call to kill QNX process
 * added QNX event, containerStarted to notify UI that process is created.
 *
 */
public class QDEDSFGDBControl extends GDBControl {
	/**
	 * Supplies the process killed by terminate and the remote executable passed to -exec-run.
	 */
	private IQDELaunch fLaunch;
	/**
	 * Chooses the abort path in terminate; startOrRestart asks the backend instead.
	 */
	private boolean isAttach;
	private ILaunchConfiguration fConfig;
	
	public QDEDSFGDBControl(DsfSession session, ILaunchConfiguration config, CommandFactory factory, IQDELaunch launch, boolean isAttach) {
		super(session, config, factory);
		fLaunch = launch;
		this.isAttach = isAttach;
		fConfig = config;
	}

	@Override
	public void terminate(final RequestMonitor rm) {
		if (isAttach || QDELaunchUtils.isSerialDebug(fConfig)) {
			// attach and serial sessions: abort through the CLI, then shut gdb down
			final ICommand<MIInfo> cmd = getCommandFactory().createCLIExecAbort(getContext());
			// handleCompleted runs on success and on failure, so GDB is shut down even if the
			// abort command fails.
			queueCommand(cmd, new DataRequestMonitor<MIInfo>(getExecutor(), rm) {
				@Override
				protected void handleCompleted() {
					QDEDSFGDBControl.super.terminate(rm);
				}
			});
		} else {
			// otherwise the remote process is killed directly before gdb
			try {
				fLaunch.getProcessToDebug().terminate();
				super.terminate(rm);
			} catch (DebugException e) {
				QDEDebugCorePlugin.error("Failed to terminate remote QNX process", e);
				// GDB is still terminated when the remote kill fails; the error is only logged.
				super.terminate(rm);
			}
		}
	}
	
	/**
	 * Starts the debugged process: does nothing for attach launches.
	 */
	protected void startOrRestart(final GdbLaunch launch, boolean restart, final RequestMonitor requestMonitor) {
    	final IGDBBackend miBackend = getServicesTracker().getService(IGDBBackend.class);
    	final GDBControlDMContext controlDmc = super.getContext();

    	// For an attach session nothing is started: the monitor completes at once with no command
    	// queued.
    	if (miBackend.getIsAttachSession()) {
    		requestMonitor.done();
    	} else {
            DsfServicesTracker servicesTracker = new DsfServicesTracker(QDEDebugCorePlugin.getBundleContext(), getSession().getId());
            IMIProcesses procService = servicesTracker.getService(IMIProcesses.class);
            servicesTracker.dispose();

            // Empty ids give generic process and container contexts, used as the target of the run
            // or continue command and of the started event.
            IProcesses.IProcessDMContext procDmc = procService.createProcessContext(controlDmc, ""); //$NON-NLS-1$
            final IRunControl.IContainerDMContext containerDmc = procService.createContainerContext(procDmc, ""); //$NON-NLS-1$
            		
    		// serial sessions start the remote executable with -exec-run,
    		// all others continue the already started process
            ICommand<MIInfo> execCommand;
            
    		if (!QDELaunchUtils.isSerialDebug(fConfig)) {
    			execCommand = getCommandFactory().createMIExecContinue(containerDmc);
    		} else {
        		IPath runArgs = fLaunch.getRemoteExecutable();
        		
        		if (runArgs != null) {
            		// The remote executable path becomes the sole argument given to -exec-run.
            		execCommand = getCommandFactory().createMIExecRun(containerDmc, new String[] { runArgs.toString() });
        		} else {
            		execCommand = getCommandFactory().createMIExecRun(containerDmc);
        		}
    		}
    		
    		boolean stopInMain = false;
    		
    		try {
    			// Reads the CDT stop-at-main attribute, which is false when unset.
    			stopInMain = launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", false); //$NON-NLS-1$
    		} catch (CoreException e) {
    			// A failed read ends the start with an error status, and no command is sent.
    			requestMonitor.setStatus(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", -1, "Cannot retrieve stop at entry point boolean", e)); //$NON-NLS-1$ //$NON-NLS-2$
    			requestMonitor.done();
    			return;
    		}
    		
    		// Both paths below share this monitor, so the ContainerStartedDMEvent is sent only
    		// after the run or continue succeeds, and super.handleSuccess then completes the
    		// parent monitor.
    		final DataRequestMonitor<MIInfo> execMonitor = new DataRequestMonitor<MIInfo>(getExecutor(), requestMonitor) {
    			@Override
    			protected void handleSuccess() {
    			// When starting a new process after Debug, send the
    			// "ContainerStartedDMEvent" so views are updated
    				getSession().dispatchEvent(new MIProcesses.ContainerStartedDMEvent(containerDmc),
    	                    getProperties());
    				super.handleSuccess();
    			}
    		};
    		
    		if (stopInMain == false) {
    			queueCommand(execCommand, execMonitor);    			
    		} else {
    			String stopSymbol = null;
    			
    			try {
    				// The symbol defaults to "main" when the attribute is unset.
    				stopSymbol = launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "main"); //$NON-NLS-1$ //$NON-NLS-2$
    			} catch (CoreException e) {
                    requestMonitor.setStatus(
                            new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 5014,
                            "Cannot retrieve the entry point symbol", e)); //$NON-NLS-1$ //$NON-NLS-2$
    				requestMonitor.done();
    				return;
    			}

    			// Inserts a temporary software breakpoint at the symbol, with no condition, ignore
    			// count 0 and thread 0. The program is started only once the insert succeeds; on
    			// failure the parent monitor receives the error and nothing is run.
    			queueCommand(
    					getCommandFactory().createMIBreakInsert(controlDmc, true, false, null, 0, stopSymbol, 0), 
    					new DataRequestMonitor<MIBreakInsertInfo>(getExecutor(), requestMonitor) {
    						@Override
    						protected void handleSuccess() {
    							queueCommand(execCommand, execMonitor);
    						}
    					});
    		}
    	}
    }
}
