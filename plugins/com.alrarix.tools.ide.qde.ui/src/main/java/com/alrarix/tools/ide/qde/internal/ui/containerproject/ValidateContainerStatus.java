package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Checks that the configurations of a container project can be saved: they must be consistent,
 * and the project description they are saved in must be editable (the workspace asks the
 * repository provider to check it out when it is read-only).
 */
public class ValidateContainerStatus {
	private final Shell shell;

	public ValidateContainerStatus(Shell shell) {
		this.shell = shell;
	}

	/**
	 * @param show whether a problem is shown to the user
	 * @return OK, or what is wrong with the configurations
	 */
	public IStatus validateContainer(IProject project, boolean show) throws Exception {
		MultiStatus status = new MultiStatus(QdeUiPlugin.PLUGIN_ID, 0, Messages.getString("ValidateContainerStatus.msgInvalid"), null); //$NON-NLS-1$
		ContainerProjectBuildConfiguration[] configs = ContainerProjectManager.getInstance().getContainerConfigurations(project);
		for (int i = 0; configs != null && i < configs.length; i++) {
			IStatus next = configs[i].validateConsistence();
			if (!next.isOK()) {
				status.add(next);
			}
		}
		if (status.isOK()) {
			status.add(validateEdit(project));
		}
		if (show && !status.isOK()) {
			ErrorDialog.openError(shell, Messages.getString("ValidateContainerStatus.title"), null, status); //$NON-NLS-1$
		}
		return status;
	}

	/**
	 * @return whether the project description may now be changed
	 */
	public boolean changeStatusForcible(IProject project) {
		return validateEdit(project).isOK();
	}

	private IStatus validateEdit(IProject project) {
		IFile description = project.getFile(DESCRIPTION_FILE);
		return project.getWorkspace().validateEdit(new IFile[] { description }, shell);
	}

	private static final String DESCRIPTION_FILE = ".project"; //$NON-NLS-1$
}
