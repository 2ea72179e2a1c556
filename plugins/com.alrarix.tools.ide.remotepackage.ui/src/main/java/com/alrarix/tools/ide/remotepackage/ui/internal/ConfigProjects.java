/*
 * Abstract base that holds the shared context for configuring projects just created by a wizard.
 * Subclasses implement configProjects for the whole batch and configProject for a single project
 * with progress reporting. The constructor copies the project list into an array, so later changes
 * to the caller's list are not seen.
 */
package com.alrarix.tools.ide.remotepackage.ui.internal;

import com.alrarix.tools.ide.remotepackage.core.model.IRemoteProject;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;

/**
 * Configures the newly created projects.
 */
public abstract class ConfigProjects {
    protected IProject[] projects;
    protected Shell shell;
    protected IWizardContainer container;
    /**
     * Map from each remote project model to the workspace project created for it.
     */
    protected Map<IRemoteProject, IProject> remoteProjects2Projects;
    protected IWorkingSet[] workingSets;
    protected String projectLocation;

    public ConfigProjects(final Shell shell, final IWizardContainer container, final List<IProject> projects, final Map<IRemoteProject, IProject> remoteProjects2Projects,
            final IWorkingSet[] workingSets, final String projectLocation) {
        this.projects = projects.toArray(new IProject[projects.size()]);
        this.shell = shell;
        this.container = container;
        this.remoteProjects2Projects = remoteProjects2Projects;
        this.workingSets = workingSets;
        this.projectLocation = projectLocation;
    }

    /**
     * The boolean result is left to subclasses to define.
     */
    public abstract boolean configProjects();

    public abstract void configProject(IProject project, IProgressMonitor monitor);
}
