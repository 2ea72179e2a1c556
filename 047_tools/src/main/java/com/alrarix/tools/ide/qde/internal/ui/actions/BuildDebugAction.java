/*
 * Offers a menu action, labelled with a message plus the project's name, that runs a full build of
 * one project. On run it first records itself as the parent delegate's last action, then drives
 * IProject.build with FULL_BUILD inside a modal progress dialog. Build and dialog failures are
 * logged through the plugin; cancellation is ignored.
 */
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

public class BuildDebugAction extends Action {

	private IProject fProject;
	private BuildToolbarActionDelegate fParent;

	/**
	 * Constructor for BuildDebugAction.
	 */
	public BuildDebugAction(BuildToolbarActionDelegate parent, IProject project) {
		// The label is the localized message joined directly to the project name, so any spacing
		// between them has to come from the message text.
		super(Messages.getString("BuildDebugAction.msgBuildDebug") + project.getName()); //$NON-NLS-1$
		setProject(project);
		setParent(parent);
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		getParent().setLastAction(this);
		try {
			// With fork set to false the build runs in the UI thread; cancelable set to true lets
			// the user cancel through the monitor passed to build.
			new ProgressMonitorDialog(
				QdeUiPlugin.getActiveWorkbenchShell()).run(false, true,
				new IRunnableWithProgress() {
					public void run(IProgressMonitor monitor) {
						try {
						    getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
						} catch (CoreException e) {
						    QdeUiPlugin.log(e);
						}
					}
				});
		} catch (InvocationTargetException e) {
			QdeUiPlugin.log(e);
		} catch (InterruptedException e) {
        }
	}

    /**
     * @return Returns the project.
     */
    protected IProject getProject() {
        return fProject;
    }

    /**
     * @param project The project to set.
     */
    private void setProject(IProject project) {
        this.fProject = project;
    }

    /**
     * @return Returns the parent.
     */
    protected BuildToolbarActionDelegate getParent() {
        return fParent;
    }

    /**
     * @param parent The parent to set.
     */
    private void setParent(BuildToolbarActionDelegate parent) {
        this.fParent = parent;
    }

}
