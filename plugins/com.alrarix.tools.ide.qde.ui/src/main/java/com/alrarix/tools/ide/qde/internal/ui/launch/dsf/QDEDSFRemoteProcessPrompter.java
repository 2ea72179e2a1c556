/*
 * Answers a launch's status request by showing the running processes of its target. The process
 * the user picks is returned as an Integer ID.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch.dsf;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.ui.ProcessSelectionDialog;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user for the target process a DSF attach launch debugs (on the display thread).
 * Answers the process ID; closing the dialog without OK cancels the launch.
 */
public class QDEDSFRemoteProcessPrompter implements IStatusHandler {

	public Object handleStatus(IStatus status, Object source) throws CoreException {
		// The source must be the launch itself; its connection and process filter drive the
		// dialog.
		IQDELaunch launch = (IQDELaunch) source;
		// Display.getCurrent is non-null only on the display thread, which is where the launch
		// delegate runs this prompt via syncExec.
		Shell shell = Display.getCurrent().getActiveShell();
		if (shell == null) {
			throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), 0, "No shell", null)); //$NON-NLS-1$
		}
		ITargetConnection connection = launch.getTargetConnection();
		if (connection == null) {
			throw new CoreException(new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), 0, "No connection", null)); //$NON-NLS-1$
		}
		String message = MessageFormat.format("Select process from target {0}", new Object[] { connection.getName() }); //$NON-NLS-1$
		// The dialog lists processes from the connection's target model, narrowed by the launch's
		// own filter.
		ProcessSelectionDialog dialog = ProcessSelectionDialog.createDialog(shell, connection.getTargetModel(), message, launch.getRemoteProcessSelectionFilter());
		// Any close other than OK throws a cancel, which stops the launch.
		if (dialog.open() != Dialog.OK) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		Object result = dialog.getFirstResult();
		// A selection that is not a target data element, including none at all, yields -1.
		return Integer.valueOf(result instanceof ITargetDataElement ? ProcessHelper.getPid((ITargetDataElement) result) : -1);
	}
}
