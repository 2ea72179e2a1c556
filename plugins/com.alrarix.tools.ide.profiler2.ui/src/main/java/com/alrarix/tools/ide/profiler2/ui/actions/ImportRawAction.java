package com.alrarix.tools.ide.profiler2.ui.actions;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.input.ICoreRunnableWithProgress;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerImportHandler;
import com.alrarix.tools.ide.profiler2.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * This class imports session from a file for which no meta data exists.
 * 
 */
public class ImportRawAction extends Action implements IRunnableWithProgress, ICoreRunnableWithProgress {
	/**
	 * Action id used with setId; the same string identifies this action elsewhere.
	 */
	public static String ID = "com.alrarix.tools.ide.profiler2.uiactions.importRaw"; //$NON-NLS-1$
	private ProfilerImportHandler handler;

	/**
	 * Constructor
	 * @param name name of the file
	 * @param path path to the file
	 * @param libFolders lib folders in which to search for shared objects
	 * @param session session to open
	 * @param args extra arguments
	 */
	public ImportRawAction(String name, IPath path, List libFolders,
			IQSession session, Map args) {
		super("Import Session From Raw Data"); //$NON-NLS-1$
		this.handler = new ProfilerImportHandler(name, path, libFolders, session, args);
		setToolTipText("Create New Application Profiler Session"); //$NON-NLS-1$
		setId(ID);

	}

	public void run() {
		try {
			// busyCursorWhile runs this object's run(IProgressMonitor), which hands the work to
			// the import handler.
			Activator.getProgressService().busyCursorWhile(this);
		} catch (InvocationTargetException e) {
			// The cause is shown rather than the wrapper, so the dialog carries the handler's own
			// error.
			Shell shell = new Shell();
			try {
				Activator.getDefault().showError(shell, e.getCause());
			} finally {
				shell.dispose();
			}
		} catch (InterruptedException e) {
			// A cancelled import ends with no error dialog.
			return;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The handler does all the work; this class only adapts it to the action and progress
		// interfaces.
		this.handler.run(monitor);		
	}
	/**
	 * get the session for which the import operation successfully completed without exceptions
	 * @return
	 *  session for which the import operation successfully completed without exceptions
	 */
	public IQSession getSession() {
		return this.handler.getSession();
	}
}
