/*
 * Context-menu action that upgrades the selected projects in a background job by passing each one
 * to a QCCUpgradeSimpleMakeProject. run reads the selection of the part stored by setActivePart,
 * keeps IProject elements and the projects of ICProject elements, and schedules one job under the
 * workspace-root rule. No nature is checked, so every collected project is handed to the upgrader.
 */
package com.alrarix.tools.ide.qde.managedbuilder.ui.popup.actions;

import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCUpgradeSimpleMakeProject;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class UpgradeSimpleMakeProjectActionDelegate implements
        IObjectActionDelegate {

    /**
     * Set by setActivePart; run returns at once while it is null.
     */
    IWorkbenchPart targetPart;

    public UpgradeSimpleMakeProjectActionDelegate() {
    }

    /**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }

    /**
	 * @see IActionDelegate#run(IAction)
	 */
    public void run(IAction action) {
        if (targetPart == null)
            return;

        ISelection selection = targetPart.getSite().getSelectionProvider()
                .getSelection();
        IProject[] projects = null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structSel = (IStructuredSelection) selection;
            ArrayList<IProject> list = new ArrayList<IProject>();
            // Other element types are dropped; an empty result still schedules a job that does
            // nothing.
            Iterator<?> iterator = structSel.iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (o instanceof IProject) {
                    list.add((IProject) o);
                } else if (o instanceof ICProject) {
                    list.add(((ICProject) o).getProject());
                }
            }
            projects = list.toArray(new IProject[list.size()]);
        } else if (selection instanceof IProject) {
            projects = new IProject[] { (IProject) selection };
        }
        if (projects == null)
            return;

        final IProject[] fProjects = projects;
        Job job = new Job(
                "Upgrade selected projects (IDE4.0.1 -> IDE4.6)") { //$NON-NLS-1$
                    @Override
                    public IStatus run(IProgressMonitor monitor) {
                        // One upgrader is created per job and used for all projects in it.
                        QCCUpgradeSimpleMakeProject upgrader = new QCCUpgradeSimpleMakeProject();
                        try {
                            // Each project gets 10 units, and each convertProject call reports
                            // through its own 10-unit SubProgressMonitor.
                            monitor.beginTask(
                                    "Upgrade selected projects to new format", fProjects.length * 10); //$NON-NLS-1$
                            for (int i = 0; i < fProjects.length; i++) {
                                IProject project = fProjects[i];
                                SubProgressMonitor sub = new SubProgressMonitor(
                                        monitor, 10);
                                upgrader.convertProject(project, sub);
                                // Checked after each project, so cancelling lets the current
                                // upgrade finish first.
                                if (monitor.isCanceled())
                                    break;
                            }
                        } catch (CoreException e) {
                            // The first CoreException stops the loop, so later projects are not
                            // upgraded, and its status becomes the job result.
                            return e.getStatus();
                        }
                        return Status.OK_STATUS;
                    }
                };
        // With the workspace root as its rule, the job runs apart from other jobs that hold
        // resource rules in the workspace.
        ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
        job.setRule(rule);
        job.schedule();
    }

    /**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
