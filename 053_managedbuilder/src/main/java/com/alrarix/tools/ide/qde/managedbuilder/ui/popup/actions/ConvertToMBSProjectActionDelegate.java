/*
 * Converts the projects selected in a workbench view to the managed build format in a background
 * job. When the action runs, it reads the selection from the active part's site and collects each
 * project or C project element as an IProject. It then schedules a job that locks the workspace
 * root and hands each project to one of two cached converters, chosen by the project's nature.
 * Progress, cancellation and errors are reported through the job's monitor and status.
 */
package com.alrarix.tools.ide.qde.managedbuilder.ui.popup.actions;

import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCQNXConverter;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCRegMakeConverter;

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

public class ConvertToMBSProjectActionDelegate implements
			IObjectActionDelegate {

	/**
	 * Set by setActivePart; while it is still null, run returns without doing anything.
	 */
	IWorkbenchPart targetPart;
	/**
	 * Created on first use by getQnxConverter and reused for every later run of this delegate, as
	 * is makeConverter.
	 */
	QCCQNXConverter qnxConverter;
	QCCRegMakeConverter makeConverter;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void run(IAction action) {
        if (targetPart == null)
            return;
		
		// The selection is read here when the action runs; selectionChanged ignores the selection
		// it receives.
		ISelection selection = targetPart.getSite().getSelectionProvider().getSelection();
		
        IProject[] projects = null;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection structSel = (IStructuredSelection) selection;
            // Elements that are neither IProject nor CProject are silently dropped, so an empty or
            // unrelated selection yields an empty array and a job that converts nothing.
            ArrayList list = new ArrayList();
            Iterator iterator = structSel.iterator();
            while (iterator.hasNext()) {
                Object o = iterator.next();
                if (o instanceof IProject) {
                    list.add(o);
                } else if (o instanceof CProject) {
                    list.add(((CProject)o).getProject());
                }
            }
            projects = (IProject[]) list.toArray(new IProject[list.size()]);
        } else if (selection instanceof IProject) {
            projects = new IProject[] { (IProject) selection };
        }
        // Only a selection that is neither structured nor an IProject leaves this null, and then
        // no job is scheduled.
        if (projects == null) {
            return;
        }
        // The anonymous Job below can only capture a final local, hence this copy.
        final IProject[] fProjects = projects;
        
        Job job = new Job("Convert selected projects to managed project format") { //$NON-NLS-1$
               public IStatus run(IProgressMonitor monitor) {
                    try { 
                        // Ten units per project, for example 3 projects give 30 total, each handed
                        // to one sub-monitor.
                        monitor.beginTask("Convert selected projects to managed project format", fProjects.length*10);//$NON-NLS-1$
                        for (int i = 0; i < fProjects.length ; i++) {
                            IProject project = fProjects[i];
                            SubProgressMonitor sub = new SubProgressMonitor(monitor, 10); 
                            // The nature ID literal is tested first, so a project that also has
                            // the make nature goes only through the QNX converter; projects with
                            // neither nature are skipped.
                            if (project.hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) {
                                getQnxConverter().convertProject(fProjects[i], sub);
                            } else if (project.hasNature(MakeProjectNature.NATURE_ID)) {
                                getMakeConverter().convertProject(project, sub);                                
                            }
                            // Cancellation is checked only between projects, so a conversion
                            // already started runs to completion.
                            if (monitor.isCanceled()) break;
                        }
                    } catch (CoreException e) {
                        // The first failure ends the loop, leaving the remaining projects
                        // unconverted, and becomes the job's result.
                        return e.getStatus();
                    } catch (BuildException e) {
                        return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.ui", "Build Exception", e);                        
                    }
                    return Status.OK_STATUS;
               }
            };
        // The workspace root rule keeps this job from running at the same time as other jobs
        // holding conflicting rules while it changes project settings.
        ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
        job.setRule(rule);
        job.schedule();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	private QCCQNXConverter getQnxConverter() {
	    if (qnxConverter == null) {
	        qnxConverter = new QCCQNXConverter();
	    }
	    return qnxConverter;
	}

	private QCCRegMakeConverter getMakeConverter() {
	    if (makeConverter == null) {
	        makeConverter = new QCCRegMakeConverter();
	    }
	    return makeConverter;
	}
}
