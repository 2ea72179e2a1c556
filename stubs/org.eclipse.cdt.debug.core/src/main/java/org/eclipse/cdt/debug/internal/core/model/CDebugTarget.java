/*
 * Stand-in for CDT's CDebugTarget (CDT is not served): the debug target of a C/C++ debugger session.
 * It stands for the debugged process: terminating it ends the session and the process; its state
 * and exit code come from that process.
 */
package org.eclipse.cdt.debug.internal.core.model;

import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDIExitInfo;
import org.eclipse.cdt.debug.core.cdi.ICDISessionConfiguration;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.core.model.CDebugElementState;
import org.eclipse.cdt.debug.core.model.ICDebugTarget;
import org.eclipse.cdt.debug.internal.core.commands.RestartCommand;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IRestartHandler;
import org.eclipse.debug.core.model.DebugElement;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IMemoryBlock;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IThread;

public class CDebugTarget extends DebugElement implements ICDebugTarget {
	private final ILaunch launch;
	private final ICDITarget target;
	private final IProcess process;
	private final String name;
	private final boolean allowTerminate;
	private final boolean allowDisconnect;
	private boolean suspended;
	private boolean disconnected;
	private Thread watcher;

	public CDebugTarget(ILaunch launch, ICDITarget target, String name, IProcess process, boolean allowTerminate, boolean allowDisconnect) {
		super(null);
		this.launch = launch;
		this.target = target;
		this.process = process;
		this.name = name;
		this.allowTerminate = allowTerminate;
		this.allowDisconnect = allowDisconnect;
	}

	@Override
	public String getModelIdentifier() {
		return "org.eclipse.cdt.debug.core"; //$NON-NLS-1$
	}

	@Override
	public ILaunch getLaunch() {
		return launch;
	}

	@Override
	public org.eclipse.debug.core.model.IDebugTarget getDebugTarget() {
		return this;
	}

	/** The platform's Restart command reaches the target's IRestart adapter through this handler. */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter == IRestartHandler.class)
			return adapter.cast(new RestartCommand());
		return super.getAdapter(adapter);
	}

	public ICDITarget getCDITarget() {
		return target;
	}

	/** Starts the program: resumes it (it stops where the debugger's breakpoints say). */
	public void start(String stopSymbol, boolean resume) throws DebugException {
		try {
			if (stopSymbol != null && target != null)
				target.setFunctionBreakpoint(stopSymbol, true);
		} catch (CDIException e) {
			throw new DebugException(new Status(IStatus.ERROR, getModelIdentifier(), e.getMessage(), e));
		}
		if (resume)
			resume();
		watch();
	}

	/**
	 * Follows the program in the debugger: a stop (a breakpoint hit) suspends this target, running
	 * on resumes it; once the session is over (see ended), the session ends and so does this
	 * target. One watcher follows the target, also when it is started again (restart).
	 */
	private void watch() {
		if (target == null || watcher != null && watcher.isAlive())
			return;
		watcher = new Thread(() -> {
			while (!disconnected && !ended()) {
				boolean stopped = target.isSuspended();
				if (stopped != suspended) {
					suspended = stopped;
					if (stopped)
						fireSuspendEvent(DebugEvent.BREAKPOINT);
					else
						fireResumeEvent(DebugEvent.UNSPECIFIED);
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
			boolean byUser = disconnected;
			suspended = false;
			try {
				target.getSession().terminate();
			} catch (CDIException e) {
				// the debugger is gone already
			}
			for (int i = 0; i < 50 && process != null && !process.isTerminated(); i++) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (!byUser) {
				disconnected = true;
				fireTerminateEvent();
			}
		}, "debug target " + name); //$NON-NLS-1$
		watcher.setDaemon(true);
		watcher.start();
	}

	/**
	 * Whether the debugger session is over: gdb has ended, or the program gdb debugs has ended and
	 * the session's configuration ends the session then (as CDT's default configuration does). The
	 * end of the process the target was made with is not the end of the session: a restart detaches
	 * from it and attaches to a new one.
	 */
	private boolean ended() {
		try {
			Process gdb = target.getSession().getSessionProcess();
			if (gdb != null && !gdb.isAlive())
				return true;
		} catch (CDIException e) {
			return true;
		}
		ICDISessionConfiguration config = target.getSession().getConfiguration();
		return !target.getProcess().isAlive() && (config == null || config.terminateSessionOnExit());
	}

	public boolean isAvailable() {
		return !isTerminated() && !disconnected;
	}

	@Override
	public CDebugElementState getState() {
		if (process != null && process.isTerminated())
			return CDebugElementState.EXITED;
		if (disconnected)
			return CDebugElementState.TERMINATED;
		return suspended ? CDebugElementState.SUSPENDED : CDebugElementState.RUNNING;
	}

	@Override
	public Object getCurrentStateInfo() {
		if (process == null || !process.isTerminated())
			return null;
		return (ICDIExitInfo) () -> {
			try {
				return process.getExitValue();
			} catch (DebugException e) {
				return -1;
			}
		};
	}

	@Override
	public boolean isPostMortem() {
		return false;
	}

	@Override
	public IProcess getProcess() {
		return process;
	}

	@Override
	public boolean hasThreads() {
		return false;
	}

	@Override
	public IThread[] getThreads() {
		return new IThread[0];
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return false;
	}

	@Override
	public boolean canTerminate() {
		return allowTerminate && !isTerminated();
	}

	@Override
	public boolean isTerminated() {
		return disconnected || target == null && process != null && process.isTerminated();
	}

	@Override
	public void terminate() throws DebugException {
		try {
			if (target != null)
				target.terminate();
		} catch (CDIException e) {
			// the session is gone already
		}
		if (process != null && process.canTerminate())
			process.terminate();
		disconnected = true;
		fireTerminateEvent();
	}

	@Override
	public boolean canResume() {
		return suspended && !isTerminated();
	}

	@Override
	public boolean canSuspend() {
		return false;
	}

	@Override
	public boolean isSuspended() {
		return suspended;
	}

	@Override
	public void resume() throws DebugException {
		try {
			if (target != null)
				target.resume(false);
		} catch (CDIException e) {
			throw new DebugException(new Status(IStatus.ERROR, getModelIdentifier(), e.getMessage(), e));
		}
		suspended = false;
		fireResumeEvent(DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void suspend() throws DebugException {
		suspended = true;
		fireSuspendEvent(DebugEvent.CLIENT_REQUEST);
	}

	@Override
	public void breakpointAdded(IBreakpoint breakpoint) {
	}

	@Override
	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
	}

	@Override
	public boolean canDisconnect() {
		return allowDisconnect && !isTerminated();
	}

	@Override
	public void disconnect() throws DebugException {
		disconnected = true;
		fireTerminateEvent();
	}

	@Override
	public boolean isDisconnected() {
		return disconnected;
	}

	@Override
	public boolean supportsStorageRetrieval() {
		return false;
	}

	@Override
	public IMemoryBlock getMemoryBlock(long startAddress, long length) throws DebugException {
		return null;
	}
}
