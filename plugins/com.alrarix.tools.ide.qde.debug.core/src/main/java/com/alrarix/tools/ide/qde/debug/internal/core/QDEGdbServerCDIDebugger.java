/*
 * Debugs a process on a QNX target by running gdbserver there through a qconn service broker,
 * relaying its stream to a local socket and pointing GDB at that socket. startQNXSession drives
 * the sequence: runGdbserver fills desc, broker, gdbserverPid and relay, and
 * releaseHeldTargetProcess starts the launch service. GDB then connects through getTargetParams,
 * and a background thread resumes each target once it stops on SIGCONT. getTargetParams relies on
 * qlaunch, set in doStartSession, and on relay, set in runGdbserver. createSession validates the
 * launch first, and terminateSession tears down the relay and the broker.
 */
package com.alrarix.tools.ide.qde.debug.internal.core;

import com.alrarix.tools.ide.qde.debug.core.QDEDebugCorePlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.ide.utils.target.TargetServiceBroker;
import com.alrarix.tools.ide.utils.target.TargetServiceCntl;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.IORelay;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.GDBServerCDIDebugger2;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.MICommand;
import org.eclipse.cdt.debug.mi.core.event.MISignalEvent;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.osgi.util.NLS;

@SuppressWarnings("restriction")
public class QDEGdbServerCDIDebugger extends GDBServerCDIDebugger2 implements IQDECDIDebugger {

	
	/**
	 * These fields are written by runGdbserver and read by getTargetParams and terminateSession;
	 * they stay null or zero until runGdbserver gets that far.
	 */
	private IQConnDescriptor desc;
	private TargetServiceBroker broker;

	private QDELaunch qlaunch;
	private int gdbserverPid;
	private IORelay.SocketRelay relay;


	public boolean startQNXSession(QDELaunch launch,ILaunchConfiguration config, IProgressMonitor monitor) throws CoreException {
		// Launch gdbserver attached to the target process, then
		// resume each target once it stops on SIGCONT
		runGdbserver(launch,config);
	
		//Prepare connection and afterwards, create wait objects
		Session session = (Session)launch.getSession();
		// gdbserver is attached by pid before the launch service's start call, and GDB connects
		// through the relay only after both.
		releaseHeldTargetProcess(launch);
		startGDBServerSession(config, session, monitor);
		final ICDITarget[] targets = session.getTargets();
		// Observers are registered here, before the thread starts, so a SIGCONT that arrives early
		// is still recorded in its waiter's stopped flag.
		final WaitForSignal[] waitFors = new WaitForSignal[targets.length];
		for (int i = 0; i < targets.length ; i++) {
			Target next = (Target) targets[i];
			waitFors[i] = new WaitForSignal("SIGCONT", next.getMISession());
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					// Targets are awaited in order, and each wait can block for up to that
					// session's command timeout; the finally block removes every observer,
					// whatever the outcome.
					for (WaitForSignal next : waitFors) {
						if (next.waitUntilStopped()) {
							next.resume();
						}
					}
				}
				finally {
					for (WaitForSignal next : waitFors) {
						next.dispose();
					}
				}
			}
		}).start();
		// Always returns true; failures surface as CoreException from the steps above.
		return true;
	}
	
	private void releaseHeldTargetProcess(QDELaunch launch) throws CoreException {
		try {
			// A launch without a remote executable skips the start call.
			if (launch.getRemoteExecutable() != null) {
				launch.getLaunchService().start();
			}
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 0, NLS.bind("Error starting remote application ''{0}'': {1}",
				launch.getRemoteExecutable().toString(), e.getLocalizedMessage()), null));
		}
	}

	/**
	 * Closing the relay is the normal path. Only if close throws is gdbserver sent signal 15, and
	 * only when a descriptor and a non-zero pid were recorded. The broker is disposed in every
	 * case where it exists.
	 */
	public void terminateSession(ICDISession session) {
		try {
			if (relay != null)
				relay.close();
		} catch (IOException e) {
			// Fall back to killing gdbserver on the target
			if (desc != null && gdbserverPid != 0) {
				try {
					TargetServiceCntl targetServiceCntl = new TargetServiceCntl(desc);
					targetServiceCntl.kill(gdbserverPid, 15);
				} catch (IOException e1) {
					QDEDebugCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", "Could not terminate debug session.", e1));
				}
			}
		}
		finally {
			if (broker != null)
				broker.dispose();
		}
	}

	/**
	 * Keeps the launch so getTargetParams can reach its target connection, stores the session on
	 * it, and initializes libraries from its configuration; a launch that is not a QDELaunch is
	 * rejected.
	 */
	public void doStartSession(ILaunch launch, Session session, IProgressMonitor monitor) throws CoreException {
		if (launch instanceof QDELaunch) {
			this.qlaunch = (QDELaunch) launch;
			this.qlaunch.setSession(session);
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			super.initializeLibraries(config, session);
		}
		else {
			throw coreException("Not a QNX launch: " + launch, null);
		}
	}
	
	@Override
	protected String[] getTargetParams(ILaunchConfiguration config, boolean tcpConnection) throws CoreException
	{
		// For a TCP connection, the address comes from the launch's target connection instead of
		// the configuration; other connection kinds use the superclass behaviour.
		if (tcpConnection) {
			return this.getTargetParams(qlaunch.getTargetConnection(), config);
		}
		return super.getTargetParams(config, tcpConnection);
	}

	protected String[] getTargetParams(ITargetConnection connection, ILaunchConfiguration config) throws CoreException 
	{
		// A connection type that yields a qconn descriptor sends GDB to the relay's local port, so
		// port 50123 gives {"remote", "localhost:50123"}; any other type gets the placeholder
		// address.
		Object o = connection.getTargetConfiguration().getType().getDelegate().createConnectionObject(connection);
		String remote = "invalid:8010";
		if (o instanceof IQConnDescriptor) {
			remote = String.format("localhost:%d", relay.getLocalPort());
		}
		return new String[] { "remote", remote };
	}
	
	private void runGdbserver(QDELaunch qlaunch, ILaunchConfiguration config) throws CoreException {
		try {
			// Any failure while getting the descriptor or building the broker becomes a "Cannot
			// connect to a target" CoreException.
			desc = qlaunch.getLaunchService().getQConnSocket()
					.getQConnDescriptor();
			broker = new TargetServiceBroker(desc);
			broker.setCommand(TargetServiceBroker.BrokerCommandKind.GDB_SERVER);
		} catch (Exception e) {
			final String message = "Cannot connect to a target";
			throw coreException(message, e);
		}
		try {
			int targetProcessId = qlaunch.getTargetProcessId();
			// execute returns gdbserver's pid as text, which is parsed and kept so
			// terminateSession can kill the process.
			broker.setArguments(String.format("?pty? --attach %d", targetProcessId));
			gdbserverPid = Integer.parseInt(broker.execute());
			// The relay copies data between the broker's streams and a local socket, whose port
			// getTargetParams hands to GDB.
			relay = IORelay.newSocketRelay(broker.getInputStream(), broker.getOutputStream());
			relay.run();
			// Let GDB server get started.
			Thread.sleep(1000);
		} catch (QConnException e) {
			String message = e.getMessage();
			// The rewrite turns text such as "gdbserver: Error: x" into "gdbserver reported an
			// error: x".
			message = message.replaceAll(": Error:", " reported an error:");
			throw coreException("Error",  new IOException("Cannot locate 'gdbserver' binary on the target:\n" + message));
		} catch (IOException e) {
			final String message = e.getMessage();
			throw coreException("Error", new IOException("Cannot launch gdbserver: " + message));
		} catch (InterruptedException e) {
			// An interrupted wait is only logged; the method returns normally with the relay
			// already running.
			QDEDebugCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", "Could not start debug server.", e));
		}
	}
	

	/**
	 * Wraps a message and an optional cause in an error status with code 1 for this plugin.
	 */
	private CoreException coreException(String message, Exception e) {
		return new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 1, message, e));
	}

	@Override
	public ICDISession createSession(ILaunch launch, File executable,IProgressMonitor monitor) throws CoreException {
		// Validation runs before the superclass builds anything, so a bad launch fails with the
		// returned status.
		IStatus status = preValidateSession(launch, executable);
		if (!status.isOK()) {
			throw new CoreException(status);
		}
		return super.createSession(launch, executable, monitor);
	}

	protected IStatus preValidateSession(ILaunch launch, File executable)
			throws CoreException {
		ILaunchConfiguration config = launch.getLaunchConfiguration();
		final int configType = super.getSessionType(config);
		// Only core-file sessions may use a launch that is not a QDELaunch; every other session
		// type needs one.
		if (configType != MISession.CORE &&
			!(launch instanceof QDELaunch)) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 0, "Cannot create local debug session with QNX GDB Debugger. This debugger is only available " +
					"in qconn debug session or for postmortem debugging. Select a different debugger for this launch configuration.", null);
		}
		
		if (configType == MISession.CORE) {
			// Examine corefile and executable
			try {
				// Each ElfHelper is built only to check that the file parses and is then disposed;
				// an IOException from the executable or the core file gives the error status
				// below.
				ElfHelper helper = new ElfHelper(executable.getAbsolutePath());
				helper.dispose();
				String path = config.getAttribute("org.eclipse.cdt.launch.COREFILE_PATH", "");
				helper = new ElfHelper(path);
				helper.dispose();
			} catch (IOException e) {
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 1, "Executable or Core file is invalid or corrupted", e);
			}
		}
			
		if (launch instanceof QDELaunch) {
			QDELaunch qlaunch = (QDELaunch) launch;
			//Try connecting 
			TargetServiceLaunch service;
			try {
				service = new TargetServiceLaunch(qlaunch.getLaunchService().getQConnSocket().getQConnDescriptor());
			}
			catch(Exception e)
			{				
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", 1, "Cannot connect to a target", e);
			}
			try {
				// Probes the target by starting a bare "gdbserver" command, separate from the
				// attached one that runGdbserver starts later; a pid of zero or less counts as
				// failure.
				final int pid = service.startCommand("gdbserver");
				if (pid <= 0) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", "Cannot launch pdebug");
				}				
			} catch (QConnException e) {
				String message = e.getMessage();
				// Strips "launcher@" and rewrites ": Error:" so the message reads as a report from
				// the target.
				message = message.replaceAll("launcher@", "");
				message = message.replaceAll(": Error:", " reported an error:");
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", "Error",  new IOException("Cannot locate 'gdbserver' binary on the target:\n" + message));
			} catch (IOException e) {
				final String message = e.getMessage();
				return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.debug.core", "Error", new IOException("Cannot launch gdbserver: " + message));
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Watches one MISession for a named signal event and records whether the inferior was
	 * suspended when it arrived. The constructor adds the observer, and dispose must remove it.
	 */
	static class WaitForSignal {
		private final String signal;
		final MISession session;
		private Observer observer;
		private boolean stopped;
		
		WaitForSignal(String signal, final MISession session) {
			this.signal = signal;
			this.session = session;
			this.observer = new Observer() {
				public void update(Observable o, Object arg) {
					if (o == session)
						handleEvent(arg);
				}
			};
			session.addObserver(observer);
		}
		
		public void dispose() {
			session.deleteObserver(observer);
			observer = null;
		}
		
		final void handleEvent(Object event) {
			if (event instanceof MISignalEvent) {
				// capture the awaited signal
				String name = ((MISignalEvent) event).getName();
				if (signal.equalsIgnoreCase(name)) {
					synchronized (this) {
						// stopped holds the suspend state at the moment of the signal, so a signal
						// that leaves the inferior running keeps it false.
						stopped = (session.getMIInferior().isSuspended());
						notifyAll();
					}
				}
			}
		}

		public boolean waitUntilStopped() {
			synchronized (this) {
				// Checking stopped under the same lock that handleEvent uses keeps a signal that
				// came before the wait from being lost.
				if (stopped) {
					// Have we already seen this?
					return true;
				}
				try {
					// No, wait until we have...
					long commandTimeout = session.getCommandTimeout();
					// A single timed wait that returns on notify, timeout or spurious wakeup; the
					// result is whatever stopped holds at that point.
					wait(commandTimeout);
				}
				catch(InterruptedException ee) {
					// ignore
				}
				return stopped;
			}
		}

		public void resume() {
			try {
				// Posts an exec-continue and blocks until getMIInfo returns its reply; a failure
				// is logged as a warning, and stopped is cleared either way.
				MICommand cmd = session.getCommandFactory().createMIExecContinue();
				session.postCommand(cmd);
				cmd.getMIInfo();
			} catch (MIException e) {
				QDEDebugCorePlugin.warning("Failed to resume from SIGCONT in initialization of debug session.", e);
			}
			finally {
				stopped = false;
			}
		}
		
	}
}
