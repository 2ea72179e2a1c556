/*
 * Upgrades the projects selected in a workbench view to a newer project format in a background
 * job. When the action runs, it gathers IProject and ICProject elements from the active part's
 * selection and schedules a job under the workspace root rule. That job passes every project,
 * whatever its nature, to a single upgrader created for that run.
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
     * Remains null until setActivePart is called, and run does nothing while it is null.
     */
    IWorkbenchPart targetPart;

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }

    public void run(IAction action) {
        if (targetPart == null) return;
        
        // Read at run time; selectionChanged leaves its argument unused.
        ISelection selection = targetPart.getSite().getSelectionProvider().getSelection();
        
        IProject[] projects = null;
        // Any structured selection yields an array, possibly empty; other selection types leave
        // projects null and stop before scheduling.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structSel = (IStructuredSelection) selection;
            ArrayList<IProject> list = new ArrayList<IProject>();
            Iterator iterator = structSel.iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (o instanceof IProject) {
                    list.add((IProject) o);
                } else if (o instanceof ICProject) {
                    list.add(((ICProject)o).getProject());
                }
            }
            projects = list.toArray(new IProject[list.size()]);
        } else if (selection instanceof IProject) {
            projects = new IProject[] { (IProject) selection };
        }
        if (projects == null) {
            return;
        }
        final IProject[] fProjects = projects;
        
        Job job = new Job("Upgrade selected projects (IDE4.0.1 -> IDE4.6)") { //$NON-NLS-1$
               public IStatus run(IProgressMonitor monitor) {
                   // A new upgrader is made on every job run and shared by all the projects in
                   // that run.
                   QCCUpgradeSimpleMakeProject upgrader = new QCCUpgradeSimpleMakeProject();
                    try { 
                        // Each project weighs ten units, so two projects give a total of 20.
                        monitor.beginTask("Upgrade selected projects to new format", fProjects.length*10);//$NON-NLS-1$
                        for (int i = 0; i < fProjects.length ; i++) {
                            IProject project = fProjects[i];
                            SubProgressMonitor sub = new SubProgressMonitor(monitor, 10);
                            
                            // No nature check is made here: every selected project is passed to
                            // the upgrader.
                            upgrader.convertProject(project, sub);
                            
                            // Cancellation is tested only after a project finishes upgrading.
                            if (monitor.isCanceled()) break;
                        }
                    } catch (CoreException e) {
                        // The first CoreException stops the upgrade of any later projects and is
                        // returned as the job status.
                        return e.getStatus();
                    }
                    return Status.OK_STATUS;
               }
            };
        // Locks the whole workspace so that conflicting workspace jobs wait while the projects are
        // upgraded.
        ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
        job.setRule(rule);
        job.schedule();        
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

}
