/*
 * Runs an import runnable on its own thread while the calling thread polls the progress monitor
 * for cancellation or completion. The worker stores any Throwable, marks itself done and notifies
 * on the monitor to wake the watcher. The caller then rethrows the stored failure.
 */
package com.alrarix.tools.ide.mat.ui.importWizards;

import com.alrarix.tools.ide.mat.core.importd.IImportRunnable;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ImportWork implements IRunnableWithProgress
{
	private IImportRunnable prog;
	private Throwable exitException;
	private Thread importThread;

	private boolean done = false;

	public ImportWork(IImportRunnable prog)
	{
		this.prog = prog;
	}

	/**
	 * Blocks until the worker finishes or cancel handling gives up; any other Throwable is wrapped
	 * in InvocationTargetException.
	 */
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// create thread and watch for interrupts, canceled
		importThread = new Thread("Importing Session Data")
		{
			public void run()
			{
				try
				{
					prog.run(monitor);

				} catch (Throwable e)
				{
					exitException = e;
				} finally
				{
					// The flag is set before notifying, so the woken watcher sees isDone true and
					// leaves its loop.
					setDone();
					synchronized (monitor)
					{
						monitor.notify();
					}
				}
			}

		};

		importThread.start();
		watchCancel(monitor);
		if (exitException != null)
		{
			if (exitException instanceof InterruptedException)
				throw (InterruptedException) exitException;
			else if (exitException instanceof InvocationTargetException)
				throw (InvocationTargetException) exitException;
			else
				throw new InvocationTargetException(exitException);
		}

	}

	// Wait for cancel or done
	protected void watchCancel(final IProgressMonitor monitor)
	{
		try
		{
			while (!isDone())
			{
				if (monitor.isCanceled())
				{
					synchronized (monitor)
					{
						// After cancel, the worker gets one more three-second wait to finish
						// before it is interrupted.
						monitor.wait(3000);
						if (!isDone())
						{
							importThread.interrupt();
							exitException = new InterruptedException("Import interrupted");
							return;
						}
					}
				} else
				{
					synchronized (monitor)
					{
						monitor.wait(3000);
					}
				}
			}

		} catch (InterruptedException e)
		{
			importThread.interrupt();
			exitException = e;
		}
	}

	/**
	 * Synchronized so the flag written by the worker thread is visible to the polling thread.
	 */
	private synchronized boolean isDone()
	{
		return done;
	}

	protected synchronized void setDone()
	{
		done = true;
	}
}
