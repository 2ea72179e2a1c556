/*
 * Repeatedly runs a batched runnable on its own thread, only when canRun() reports true, pausing
 * the given interval between checks; terminate() clears both flags so the loop stops.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;

/**
 * Thread that periodically runs a batched runnable (when it can run)
 * until it is terminated.
 */
public class BatchingThread extends Thread {
	private int fInterval = 0;
	private volatile boolean fThreadRunning = false;
	private volatile boolean fTerminated = false;
	private IBatchedSafeRunnable fRunnable;

	public interface IBatchedSafeRunnable extends ISafeRunnable {
		boolean canRun();
	}
	
	public BatchingThread( String name, int interval, IBatchedSafeRunnable runnable ) {
		super(name);
		fRunnable = runnable;
		fInterval = interval;
	}

	public void run() {
		fThreadRunning = true;
		try {
			while(fThreadRunning && !fTerminated) {
				if (fRunnable.canRun()) {
					// Platform.run hands any exception to the runnable's own handler, so one
					// failing batch does not end the loop.
					Platform.run(fRunnable);
				}
				if (fThreadRunning) {
					synchronized(this) {
						try {
							// terminate() does not notify, so the loop notices it only after this
							// wait times out.
							wait(fInterval);
						} catch(InterruptedException e) {
						}
					}						
				}
			}
		} finally {
			fThreadRunning = false;
		}
	}
	
	public void terminate() {
		fTerminated = true;
		fThreadRunning = false;
	}
}
