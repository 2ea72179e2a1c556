/*
 * Runs as a watchdog thread that stops a testing session once a process of the launch has
 * terminated and its output has gone quiet. The constructor registers a debug event listener. On a
 * TERMINATE event from one of the launch's processes, the listener records the time, sets
 * terminated, closes the pipe and wakes waiters, all under lock. run() waits up to ten minutes,
 * then calls checkAndTerminate(). That method polls every second until five seconds pass without a
 * touch() and then stops the session.
 */
package com.alrarix.tools.ide.testrunner.ui.launch;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;

import java.io.IOException;
import java.io.PipedOutputStream;

import org.eclipse.cdt.testsrunner.internal.model.TestingSession;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.model.IProcess;

public class Terminator extends Thread {

	private final TestingSession testingSession;
	/**
	 * Read and written only while holding lock, so no volatile is needed.
	 */
	private boolean terminated = false;
	/**
	 * Volatile because touch() writes it from the stream thread without taking lock.
	 */
	private volatile long lastModified = 0;
	private final PipedOutputStream postream;
	/**
	 * Guards terminated and serves as the monitor for every wait and notifyAll here.
	 */
	private Object lock = new Object();

	public Terminator(final TestingSession testingSession, final IQDELaunch qLaunch, final PipedOutputStream postream) {
		super("Test Runner Terminator"); //$NON-NLS-1$
		this.testingSession = testingSession;
		lastModified = System.currentTimeMillis();
		this.postream = postream;
		// Close the pipe and wake the waiting thread once a process of the launch terminates
		DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener() {
			public void handleDebugEvents(final DebugEvent [] events) {
				for ( final DebugEvent event : events ) {
					if ( event.getKind() == DebugEvent.TERMINATE ) {
						for ( final IProcess process : qLaunch.getProcesses() ) {
							if ( event.getSource().equals(process) ) {
								synchronized ( lock ) {
									lastModified = System.currentTimeMillis();
									terminated = true;
									try {
										if ( postream != null )
											postream.close();
									}
									catch ( final IOException e ) {
									}
									lock.notifyAll();
								}
								DebugPlugin.getDefault().removeDebugEventListener(this);
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void run() {
		synchronized ( lock ) {
			checkAndTerminate();
			// The wait of 600000 ms releases lock so the listener can enter its synchronized
			// block. If no termination was seen by the time it returns, run() ends without
			// stopping the session.
			try { lock.wait(10 * 60 * 1000); }
			catch ( final InterruptedException e ) { }
			checkAndTerminate();
		}
	}

	/**
	 * Returns true only after the session has been stopped, and false at once if no termination
	 * was seen.
	 */
	private boolean checkAndTerminate() {
		if ( terminated ) {
			while ( true ) {
				// Example: a termination at time t with no later touch() is stopped at the first
				// 1-second poll past t+5000 ms, so roughly 5 to 6 seconds later.
				if ( System.currentTimeMillis() - lastModified > 5000 ) {
					testingSession.stop();
					return true;
				}
				try { lock.wait(1000); }
				catch (final InterruptedException e) { }
			}
		}
		return false;
	}

	public void touch() {
		lastModified = System.currentTimeMillis();
	}

}
