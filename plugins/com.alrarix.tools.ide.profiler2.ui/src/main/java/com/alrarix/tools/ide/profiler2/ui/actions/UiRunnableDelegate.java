/*
 * Runs an ICoreRunnableWithProgress on a separate worker thread while the calling thread watches
 * for completion and cancellation. The worker records any throwable in exitException, marks itself
 * done and notifies on the monitor. watchCancel waits on the monitor for at most three seconds at
 * a time and rechecks the done flag and the cancel request each time it wakes. Once watching
 * stops, run rethrows any recorded failure as an InterruptedException or an
 * InvocationTargetException.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.profiler2.core.input.ICoreRunnableWithProgress;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class UiRunnableDelegate implements IRunnableWithProgress{

	private ICoreRunnableWithProgress prog;
	private Throwable exitException;
	private Thread importThread;
	/**
	 * Written by the worker and read by the watcher; both accessors synchronize on this object.
	 */
	private boolean done = false;

	public UiRunnableDelegate(ICoreRunnableWithProgress prog){
		this.prog = prog;

	}
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		this.importThread = new Thread("Core Runnable"){

			public void run(){
				try{
					prog.run(monitor);
				}catch(Throwable e){
					exitException = e;
				}finally{
					setDone();
					synchronized(monitor){
						monitor.notify();
					}
				}
			}
		};
		this.importThread.start();
		watchCancel(monitor);

		// InterruptedException and InvocationTargetException are rethrown as they are; any other
		// throwable is wrapped in InvocationTargetException.
		if (exitException != null) {
			if (exitException instanceof InterruptedException)
				throw (InterruptedException) exitException;
			if (exitException instanceof InvocationTargetException)
				throw (InvocationTargetException) exitException;
			throw new InvocationTargetException(exitException);
		}
	}
	protected void watchCancel(IProgressMonitor monitor) {
		while (true) {
			try {
				if(isDone()) 
					break;
				if (monitor.isCanceled()) {
					synchronized (monitor) {
						// After a cancel request the worker gets up to three seconds to finish; if
						// it is still running, it is interrupted and run ends with an
						// InterruptedException.
						monitor.wait(3000);
						if(!isDone()){
							importThread.interrupt();
							// set the exception manually, as the runnable might
							// not notice for a long time that it was interrupted
							exitException = new InterruptedException("Import interrupted");
							break;
						}

					}
				} else {
					synchronized (monitor) {
						monitor.wait(3000);
					}
				}
			} catch (InterruptedException e) {
				// If the watching thread is interrupted, the worker is interrupted too and the
				// interruption is recorded so run rethrows it.
				importThread.interrupt();
				exitException = e;
				break; // operation interrupted
			}
		}
	}

	private synchronized boolean isDone(){
		return this.done;
	}

	protected synchronized void setDone(){
		this.done = true;
	}
}
