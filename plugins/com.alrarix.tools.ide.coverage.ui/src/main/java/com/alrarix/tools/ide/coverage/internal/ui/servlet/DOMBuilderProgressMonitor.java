/*
 * Tracks the progress of a document-building thread and keeps it in the HTTP session, so repeated
 * requests can poll the same build. getProgressMonitor looks up the monitor in the session; on
 * first access it builds the target element from the request parameters and starts the builder
 * with this monitor. The builder thread reports through beginTask, worked, subTask and done, while
 * request threads read through isDone, getPercentage and getProgressDocument, which is why the
 * shared fields are volatile. getDocument ends the session, so the next request starts a new
 * build.
 */
package com.alrarix.tools.ide.coverage.internal.ui.servlet;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.internal.ui.DOMBuilder;
import com.alrarix.tools.ide.coverage.internal.ui.DOMBuilderThread;
import com.alrarix.tools.ide.coverage.ui.CoverageUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;

public class DOMBuilderProgressMonitor implements IProgressMonitor {

	private volatile double totalWork;
	private volatile double currWork;
	private volatile String taskName;
	private volatile String subTaskName;
	private static String BUILDER_ATTRIBUTE = "com.alrarix.tools.ide.coverage.ui.DOMBuilder"; //$NON-NLS-1$
	private volatile boolean canceled;
	private volatile boolean started;
	private volatile boolean done;

	private HttpServletRequest lastRequest;
	private DOMBuilderThread   fBuilder;

	public DOMBuilderProgressMonitor(DOMBuilderThread builder, boolean useProgress) {
		totalWork = -1.0;
		fBuilder = builder;
		canceled = false;
		started  = false;
		// With progress disabled, done starts true, so once isDone stops waiting, the first
		// request goes straight to the finished document instead of a progress page.
		done = !useProgress;
		fBuilder.start(this);
	}

	public void setRequest(HttpServletRequest request) {
		lastRequest = request;	
	}

	/**
	 * Invalidating the session drops the stored monitor, so later requests start a new build;
	 * lastRequest must already be set, which getProgressMonitor does on every call.
	 */
	public Document getDocument() {
		HttpSession session = lastRequest.getSession();
		session.invalidate();
		
		return fBuilder.getDocument();
	}

	public Document getProgressDocument(String url) {
		return DOMBuilder.produceProgressDOM(url, taskName, subTaskName, getPercentage()); 
	}
	
	public void beginTask(String name, int totalWork) {
		this.totalWork = (double)totalWork;
		currWork       = 0.0;
		started = true;
		taskName = name;
	}

	public void done() {
		currWork = totalWork;
		done = true;
		started = true;
	}

	public void setTaskName(String name) {
		taskName = name;
	}

	public void subTask(String name) {
		subTaskName = name;
	}

	public void worked(int work) {
		internalWorked((double)work);
	}

	public void internalWorked(double work) {
		// Work counts only after beginTask has set totalWork, and the running total is clamped to
		// the range 0 to totalWork: with a total of 10 and 8 done, worked(5) gives 10, not 13.
		if (work != 0.0 && totalWork != -1.0) {
			currWork += work;
			if (currWork > totalWork)
				currWork = totalWork;
			else if (currWork < 0)
				currWork = 0.0;
		}
	}

	/* Get the current percentage as a float (0.0 to 1.0) */
	public float getPercentage() {
		if (done)
			return 1.0F;
		if (totalWork == -1)
			return 0.0F;
		else if (currWork >= totalWork)
			return 1.0F;
		// For example, 50 of 200 units done returns 0.25.
		return ((float)(currWork / totalWork));
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCancelled(boolean canceled) {
		this.canceled = canceled;
	}


	public boolean isStarted() {
		return started;
	}

	public boolean isDone() {
		// Polls every 50 ms until the builder has called beginTask or done, or its thread has
		// ended, so a brand-new build is not reported as unfinished just because it has not begun;
		// interrupts are ignored.
		while (!isStarted() && fBuilder.isAlive()) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		return done;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public static DOMBuilderProgressMonitor getProgressMonitor(HttpServletRequest request, HttpServletResponse response) throws CoreException {
		// Get the session and retrieve the builder
		HttpSession session = request.getSession();
		DOMBuilderProgressMonitor pm = (DOMBuilderProgressMonitor)session.getAttribute(BUILDER_ATTRIBUTE);
		if (pm == null) {

			// Create a builder thread.
			String   path     = request.getParameter("path"); //$NON-NLS-1$
			ICoverageElement element = CoverageUtil.decodeURLParams(request.getParameter("session"),  //$NON-NLS-1$
					                                                     path != null ? new Path(path) : null,
					                                                     request.getParameter("function")); //$NON-NLS-1$

			String source = request.getParameter("source"); //$NON-NLS-1$
			// Source output is enabled only when the source parameter is exactly "1".
			DOMBuilderThread builder = new DOMBuilderThread(element, source != null ? source.equals("1") : false); //$NON-NLS-1$

			// Create a progress monitor 
			String progress = request.getParameter("progress"); //$NON-NLS-1$
			// Default is true if parameter doesn't exist.
			boolean useProgress = progress == null || (!progress.equals("0")); //$NON-NLS-1$

			pm = new DOMBuilderProgressMonitor(builder, useProgress);
			// A one-second inactivity limit lets the session, and the monitor stored in it, expire
			// soon after polling stops.
			session.setMaxInactiveInterval(1);
			// Add thread and progress monitor to session.
			session.setAttribute(BUILDER_ATTRIBUTE, pm);
		}

		// Update the request.
		pm.setRequest(request);

		return pm;
	}
}
