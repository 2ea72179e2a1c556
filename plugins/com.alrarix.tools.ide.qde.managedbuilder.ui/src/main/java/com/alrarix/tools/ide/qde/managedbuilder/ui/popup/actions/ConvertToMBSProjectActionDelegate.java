/*
 * Context-menu action that converts the selected projects to the managed build format in a
 * background job. run collects projects from the selection of the part stored by setActivePart,
 * then schedules a job that passes each project to a converter chosen by its nature. The qnxnature
 * ID selects QCCQNXConverter and the make nature selects QCCRegMakeConverter; a project with
 * neither nature is skipped. Both converters are created on first use and kept on the delegate, so
 * later runs reuse them.
 */
package com.alrarix.tools.ide.qde.managedbuilder.ui.popup.actions;

import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCQNXConverter;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCRegMakeConverter;
import com.alrarix.tools.ide.qde.managedbuilder.ui.Activator;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.cdt.internal.core.model.CProject;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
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

/**
 * Converts project to MBS project.
 * 
 */
public class ConvertToMBSProjectActionDelegate implements IObjectActionDelegate {
    /**
     * Set by setActivePart; run does nothing while it is null.
     */
    IWorkbenchPart targetPart;
    QCCQNXConverter qnxConverter;
    QCCRegMakeConverter makeConverter;

    public ConvertToMBSProjectActionDelegate() {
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
            // Only IProject and CProject elements are kept and any other element is ignored. A
            // selection with neither kind yields an empty array, so a job is still scheduled that
            // converts nothing.
            Iterator iterator = structSel.iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (o instanceof IProject) {
                    list.add((IProject) o);
                } else if (o instanceof CProject) {
                    list.add(((CProject) o).getProject());
                }
            }
            projects = list.toArray(new IProject[list.size()]);
        } else if (selection instanceof IProject) {
            projects = new IProject[] { (IProject) selection };
        }
        if (projects == null)
            return;

        // Copied to a final local so the anonymous job can read it.
        final IProject[] fProjects = projects;
        Job job = new Job("Convert selected projects to managed project format") { //$NON-NLS-1$
                    @Override
                    public IStatus run(IProgressMonitor monitor) {
                        try {
                            // Each project gets 10 units, so three projects make a 30-unit task,
                            // and each project reports through its own SubProgressMonitor.
                            monitor.beginTask(
                                    "Convert selected projects to managed project format", fProjects.length * 10); //$NON-NLS-1$
                            for (int i = 0; i < fProjects.length; i++) {
                                IProject project = fProjects[i];
                                SubProgressMonitor sub = new SubProgressMonitor(
                                        monitor, 10);
                                // The nature checks are exclusive, so a project with both natures
                                // goes only through the QNX converter.
                                if (project
                                        .hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) { //$NON-NLS-1$
                                    getQnxConverter().convertProject(
                                            fProjects[i], sub);
                                } else if (project
                                        .hasNature(MakeProjectNature.NATURE_ID)) {
                                    getMakeConverter().convertProject(project,
                                            sub);
                                }
                                // Cancellation is checked only after a project finishes, so the
                                // current conversion always runs to its end.
                                if (monitor.isCanceled())
                                    break;
                            }
                        } catch (CoreException e) {
                            // The first failing project ends the job: projects after it are not
                            // converted, and its status becomes the job result.
                            return e.getStatus();
                        } catch (BuildException e) {
                            return new Status(IStatus.ERROR,
                                    Activator.PLUGIN_ID, "Build Exception", e); //$NON-NLS-1$
                        }
                        return Status.OK_STATUS;
                    }
                };
        // The workspace-root rule keeps jobs holding any resource rule in the workspace from
        // running alongside the conversion.
        ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
        job.setRule(rule);
        job.schedule();
    }

    /**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
    public void selectionChanged(IAction action, ISelection selection) {
    }

    private QCCQNXConverter getQnxConverter() {
        if (qnxConverter == null)
            qnxConverter = new QCCQNXConverter();
        return qnxConverter;
    }
    
    private QCCRegMakeConverter getMakeConverter() {
        if (makeConverter == null)
            makeConverter = new QCCRegMakeConverter();
        return makeConverter;
    }
}
