/*
 * Every progress call is passed unchanged to one wrapped Eclipse monitor, which holds all the
 * task, work and cancel state.
 */
package com.alrarix.tools.ide.builder.core.utils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Builder progress monitor that reports progress to an Eclipse progress monitor and collects the
 * build errors.
 */
public class EclipseProgressMonitor extends AbstractProgressMonitor {
	private IProgressMonitor monitor;

	public EclipseProgressMonitor(IProgressMonitor monitor) {
		// A null argument becomes a NullProgressMonitor, so the forwarding methods need no null
		// checks.
		this.monitor = (monitor != null) ? monitor : new NullProgressMonitor();
	}

	public void beginTask(String name, int totalWork) { monitor.beginTask(name, totalWork); }
	public void done() { monitor.done(); }
	public void internalWorked(double work) { monitor.internalWorked(work); }
	/**
	 * Reads the wrapped monitor's flag, so a cancel set on that monitor elsewhere shows up here.
	 */
	public boolean isCanceled() { return monitor.isCanceled(); }
	public void setCanceled(boolean value) { monitor.setCanceled(value); }
	public void setTaskName(String name) { monitor.setTaskName(name); }
	public void subTask(String name) { monitor.subTask(name); }
	public void worked(int work) { monitor.worked(work); }
}
