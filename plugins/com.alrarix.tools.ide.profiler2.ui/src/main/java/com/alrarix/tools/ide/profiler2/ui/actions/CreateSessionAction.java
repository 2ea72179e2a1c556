/*
 * Runs session creation as a progress task: run() hands this object to busyCursorWhile, which
 * calls run(IProgressMonitor) to have QSessionsManager create the session and keep it in a field.
 * Callers that already hold a monitor, such as the sample action, call run(IProgressMonitor)
 * directly and then read getSession.
 */
package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Creates a session with the given name. getSession returns null until run(IProgressMonitor) has
 * completed.
 */
public class CreateSessionAction extends Action implements IRunnableWithProgress {

	public static String ID = "com.alrarix.tools.ide.profiler2.uiactions.createSession";
	private String name;
	private IQSession session;
	


	public CreateSessionAction(String name) {
		super("Create Session");
		this.name = name;
		setToolTipText("Create New Application Profiler Session"); 
		setId(ID);
	}

	public void run() {
		try {
			Activator.getProgressService().busyCursorWhile(this);
		} catch (InvocationTargetException e) {
			// The shell exists only for the error dialog and is disposed in finally even if
			// showError throws.
			Shell shell = new Shell();
			try {
				Activator.getDefault().showError(shell, e.getCause());
			} finally {
				shell.dispose();
			}
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Any failure from createSession reaches busyCursorWhile callers as InvocationTargetException.
	 * done() is called on every path.
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException {
		// One unit of work, reported once createSession returns.
		monitor.beginTask("Creating session: " + name, 1);
		try {
			// If createSession throws, the field keeps its previous value, which is null on a
			// first run.
			session = QSessionsManager.getInstance().createSession(name, monitor);
			monitor.worked(1);
		} catch (Exception e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
		
	}

	public IQSession getSession() {
		return session;
	}

}
