/*
 * Stand-in for CDT's MIInferior (CDT is not served): the program gdb debugs: its state as gdb reports it.
 */
package org.eclipse.cdt.debug.mi.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MIInferior extends Process {
	private final MISession session;
	private int pid;
	private boolean suspended;
	private boolean connected;
	private boolean terminated;
	private int exitCode;

	MIInferior(MISession session) {
		this.session = session;
	}

	public synchronized void setInferiorPID(int pid) {
		this.pid = pid;
	}

	public synchronized int getInferiorPID() {
		return pid;
	}

	public synchronized void setConnected() {
		connected = true;
	}

	public synchronized boolean isConnected() {
		return connected;
	}

	public synchronized void setSuspended() {
		suspended = true;
		notifyAll();
	}

	public synchronized void setRunning() {
		suspended = false;
	}

	public synchronized boolean isSuspended() {
		return suspended;
	}

	public synchronized boolean isRunning() {
		return !suspended && !terminated;
	}

	synchronized void setTerminated(int exitCode) {
		this.terminated = true;
		this.exitCode = exitCode;
		notifyAll();
	}

	public synchronized boolean isTerminated() {
		return terminated;
	}

	/** Asks gdb for the program's state ("info program"); a running program stays running. */
	public void update() {
		try {
			session.postCommand(new org.eclipse.cdt.debug.mi.core.command.CLICommand("info program")); //$NON-NLS-1$
		} catch (MIException e) {
			// gdb gone: nothing to update
		}
	}

	@Override
	public OutputStream getOutputStream() {
		return OutputStream.nullOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		// The program's output is not passed on: this stub gives an empty input stream, where
		// CDT's inferior stream carries what the debugged program prints.
		return new ByteArrayInputStream(new byte[0]);
	}

	@Override
	public InputStream getErrorStream() {
		return new ByteArrayInputStream(new byte[0]);
	}

	@Override
	public synchronized int waitFor() throws InterruptedException {
		while (!terminated)
			wait();
		return exitCode;
	}

	@Override
	public synchronized int exitValue() {
		if (!terminated)
			throw new IllegalThreadStateException();
		return exitCode;
	}

	@Override
	public void destroy() {
		try {
			session.postCommand(new org.eclipse.cdt.debug.mi.core.command.CLICommand("kill")); //$NON-NLS-1$
		} catch (MIException e) {
			// already gone
		}
		setTerminated(-1);
	}
}
