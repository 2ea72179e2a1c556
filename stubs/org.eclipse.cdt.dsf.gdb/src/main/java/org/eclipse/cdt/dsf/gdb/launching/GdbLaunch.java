/*
 * Stand-in for CDT's GdbLaunch (CDT is not served): the launch of a DSF gdb session.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.gdb.service.command.GDBControl;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

public class GdbLaunch extends Launch {
	private final DsfSession session;

	public GdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
		session = DsfSession.startSession("org.eclipse.cdt.dsf.gdb"); //$NON-NLS-1$
	}

	public DsfSession getSession() {
		return session;
	}

	public ExecutorService getDsfExecutor() {
		return session.getExecutor();
	}

	/** Adds gdb's console to the launch as a process: lines typed into it go to gdb, gdb's console answers come out of it. */
	public IProcess addCLIProcess(String label) {
		return DebugPlugin.newProcess(this, new GDBCLIProcess(this), label);
	}

	/** Ends the session first (gdb ends the program, then itself), then the launch's processes. */
	@Override
	public void terminate() throws DebugException {
		CountDownLatch ended = new CountDownLatch(1);
		shutdownSession(new RequestMonitor(null, null) {
			@Override
			protected void handleCompleted() {
				ended.countDown();
			}
		});
		try {
			// gdb answers its kill at once, a running program stopped first
			ended.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		super.terminate();
	}

	/** Ends the session: gdb stops the program when it runs and kills it, the command control stops gdb, then the session ends. */
	public void shutdownSession(RequestMonitor rm) {
		RequestMonitor end = new RequestMonitor(null, rm) {
			@Override
			protected void handleCompleted() {
				DsfSession.endSession(session);
				super.handleCompleted();
			}
		};
		ICommandControl control = session.getService(ICommandControl.class);
		if (control instanceof GDBControl && !session.getExecutor().isShutdown()) {
			((GDBControl) control).interrupt();
			control.queueCommand(((GDBControl) control).getCommandFactory().createCLIExecAbort(null), new DataRequestMonitor<MIInfo>(getDsfExecutor(), null) {
				@Override
				protected void handleCompleted() {
					((GDBControl) control).terminate(end);
				}
			});
		} else
			end.done();
	}
}
