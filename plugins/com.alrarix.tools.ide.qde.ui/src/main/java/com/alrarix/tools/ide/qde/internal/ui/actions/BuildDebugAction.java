package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Menu action, labelled with the project's name, that runs a full build of one project. Running it
 * first records itself as the parent delegate's last action, then builds inside a modal progress
 * dialog.
 */
public class BuildDebugAction extends Action {

	private IProject fProject;
	private BuildToolbarActionDelegate fParent;

	public BuildDebugAction(BuildToolbarActionDelegate parent,
			IProject project) {
		super(Messages.getString("BuildDebugAction.msgBuildDebug") //$NON-NLS-1$
				+ project.getName());
		setProject(project);
		setParent(parent);
	}


	/* ------------------------------------------------ */
	/* Accessor Method Section Start */
	protected IProject getProject() {
	    return fProject;
	}
	private void setProject(IProject project) {
	    fProject = project;
	}
	
    protected BuildToolbarActionDelegate getParent() {
	    return fParent;
	}
	private void setParent(BuildToolbarActionDelegate parent) {
	    fParent = parent;
	}
    /* Accessor Method Section End */
	/* ------------------------------------------------ */


	public void run() {
		// Recorded on the parent before the build starts, even if the build then fails or is
		// cancelled.
		getParent().setLastAction(this);
		try {
			new ProgressMonitorDialog(QdeUiPlugin.getActiveWorkbenchShell())
					.run(false, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) {
							try {
								getProject().build(
										IncrementalProjectBuilder.FULL_BUILD,
										monitor);
							} catch (CoreException e) {
								QdeUiPlugin.log(e);
							}
						}
					});
		} catch (InvocationTargetException e1) {
			QdeUiPlugin.log(e1);
		} catch (InterruptedException e2) {
		}
	}
}
