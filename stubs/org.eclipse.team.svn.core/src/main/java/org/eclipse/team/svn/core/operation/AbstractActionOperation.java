/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.AbstractActionOperation: runs
 * runImpl and gathers the errors into the operation's status.
 */
package org.eclipse.team.svn.core.operation;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.svn.core.connector.SVNCommandLine;
import org.eclipse.team.svn.core.connector.SVNConnectorException;

public abstract class AbstractActionOperation implements IActionOperation {

	private static final String PLUGIN_ID = "org.eclipse.team.svn.core"; //$NON-NLS-1$

	private final String name;
	private MultiStatus status;
	private IConsoleStream consoleStream;

	public AbstractActionOperation(String name, Class<? extends NLS> messagesClass) {
		this.name = name;
		this.status = new MultiStatus(PLUGIN_ID, IStatus.OK, name, null);
	}

	protected abstract void runImpl(IProgressMonitor monitor) throws Exception;

	@Override
	public IActionOperation run(IProgressMonitor monitor) {
		status = new MultiStatus(PLUGIN_ID, IStatus.OK, name, null);
		try {
			runImpl(monitor);
		} catch (Throwable t) {
			reportStatus(new Status(IStatus.ERROR, PLUGIN_ID, getShortErrorMessage(t), t));
		}
		return this;
	}

	@Override
	public IStatus getStatus() {
		return status;
	}

	protected void reportStatus(IStatus childStatus) {
		if (!childStatus.isOK()) {
			status.add(childStatus);
		}
	}

	protected String getShortErrorMessage(Throwable t) {
		return name + ": " + t.getMessage(); //$NON-NLS-1$
	}

	/**
	 * Runs svn, echoing the command to the console stream.
	 */
	protected String svn(String... args) throws SVNConnectorException {
		// Subversive's own operations have no such helper and do not start the svn client; they
		// call an ISVNConnector taken from the repository location.
		if (consoleStream != null) {
			consoleStream.write("svn " + String.join(" ", args) + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return SVNCommandLine.run(args);
	}

	@Override
	public String getOperationName() {
		return name;
	}

	@Override
	public ISchedulingRule getSchedulingRule() {
		return ResourcesPlugin.getWorkspace().getRoot();
	}

	@Override
	public int getOperationWeight() {
		return 19;
	}

	@Override
	public IConsoleStream getConsoleStream() {
		return consoleStream;
	}

	@Override
	public void setConsoleStream(IConsoleStream stream) {
		consoleStream = stream;
	}
}
