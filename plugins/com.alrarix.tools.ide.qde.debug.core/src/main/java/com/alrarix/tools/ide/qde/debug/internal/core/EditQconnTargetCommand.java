/*
 * Opens the workbench property dialog for a qconn target connection, showing only its qconn
 * property page. The connection is found in the target registry by the command's "name" parameter,
 * and the workspace project with the same name is the element whose properties the dialog edits.
 */
package com.alrarix.tools.ide.qde.debug.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConnection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;

public class EditQconnTargetCommand extends AbstractHandler {

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String targetName = event.getParameter("name");
		// Without a name parameter the command does nothing.
		if (targetName == null)
			return null;
		
		ITargetConnection target = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
		// An unmatched name or a connection of another type is ignored.
		if (target instanceof QconnTargetConnection) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.getName());
			if (project != null) {
				// The page id serves as both the selected page and the sole display filter, so no
				// other property pages appear.
				PreferenceDialog dlg = PreferencesUtil
						.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
								project, "com.alrarix.tools.ide.target.qconn.ui.QconnTargetPropertyPage",
								new String[]{"com.alrarix.tools.ide.target.qconn.ui.QconnTargetPropertyPage"} , null);
				dlg.open();
				
			}
		}

		return null;
	}

}
