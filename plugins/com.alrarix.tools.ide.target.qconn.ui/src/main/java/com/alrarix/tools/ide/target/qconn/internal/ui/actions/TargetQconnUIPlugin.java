/*
 * Plug-in activator that stores the instance in a static field when constructed, and routes status
 * and exception logging and error dialogs through that instance's log.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Plug-in activator of the qconn target UI.
 */
public class TargetQconnUIPlugin extends AbstractUIPlugin {

	private static final String PLUGIN_ID = "com.alrarix.tools.ide.target.qconn.ui"; //$NON-NLS-1$

	public static final int INTERNAL_ERROR = -1;

	private static TargetQconnUIPlugin plugin;

	public TargetQconnUIPlugin() {
		super();
		// getDefault() returns null until this constructor has run, so log() throws
		// NullPointerException if called before then.
		plugin = this;
	}

	public static TargetQconnUIPlugin getDefault() {
		return plugin;
	}

	public static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * A CoreException is logged with its own status.
	 */
	public static void log(Throwable e) {
		if (e instanceof CoreException) {
			log(((CoreException) e).getStatus());
		} else {
			log(new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, "Error logged from Qconn Target UI: ", e)); //$NON-NLS-1$
		}
	}

	/**
	 * Logs the error and shows it in an error dialog.
	 */
	public static void errorDialog(Shell shell, String title, String message, Throwable t) {
		// t must not be null, since it is read here. A CoreException keeps its own status; any
		// other throwable is wrapped, with String.valueOf turning a null message into "null".
		IStatus status = (t instanceof CoreException) ? ((CoreException) t).getStatus()
				: new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, String.valueOf(t.getMessage()), t);
		log(t);
		ErrorDialog.openError(shell, title, message, status);
	}
}
