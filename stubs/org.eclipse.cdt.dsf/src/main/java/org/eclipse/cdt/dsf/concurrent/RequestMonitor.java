/*
 * Stand-in for CDT's RequestMonitor (CDT is not served): the completion callback of an asynchronous DSF request; done() runs handleCompleted() (handleSuccess/handleFailure) on its executor, then completes the parent.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor {
	private final Executor executor;
	private final RequestMonitor parent;
	private IStatus status = Status.OK_STATUS;
	private boolean done;

	public RequestMonitor(Executor executor, RequestMonitor parent) {
		this.executor = executor;
		this.parent = parent;
	}

	public synchronized void setStatus(IStatus status) {
		this.status = status;
	}

	public synchronized IStatus getStatus() {
		return status;
	}

	public boolean isSuccess() {
		return getStatus().isOK();
	}

	public void done() {
		synchronized (this) {
			if (done)
				return;
			done = true;
		}
		Runnable r = this::handleCompleted;
		if (executor != null)
			executor.execute(r);
		else
			r.run();
	}

	protected void handleCompleted() {
		if (isSuccess())
			handleSuccess();
		else
			handleFailure();
	}

	protected void handleSuccess() {
		if (parent != null)
			parent.done();
	}

	protected void handleFailure() {
		if (parent != null) {
			parent.setStatus(getStatus());
			parent.done();
		}
	}
}
