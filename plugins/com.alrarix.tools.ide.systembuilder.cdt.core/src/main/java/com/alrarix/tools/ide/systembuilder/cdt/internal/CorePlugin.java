/*
 * Bundle activator that stores the running instance and swaps a shared status helper: a
 * bundle-bound helper while started, StatusHelper.DEFAULT otherwise. The static log, error,
 * warning, summarize and multiStatus methods all delegate to whichever helper is current, so they
 * can be called before start and after stop. It also creates CDT projects after making sure a
 * fixed project nature id is in the project description.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal;

import com.alrarix.tools.utils.StatusHelper;

import java.util.Arrays;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class CorePlugin extends Plugin {
    public static final String PLUGIN_ID = "com.alrarix.tools.ide.systembuilder.cdt.core";
    private static CorePlugin plugin;
    /**
     * Starts as DEFAULT so the static status methods have a helper even when no bundle context has
     * been seen yet.
     */
    private static StatusHelper statusHelper = StatusHelper.DEFAULT;
    
    public CorePlugin(){
        super();
    }
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        CorePlugin.plugin = this;
        statusHelper = new StatusHelper(context.getBundle());
    }
    @Override
    public void stop(BundleContext context) throws Exception {
        // Teardown runs in the reverse order of start, falling back to DEFAULT before the instance
        // is cleared and the superclass stops.
        statusHelper = StatusHelper.DEFAULT;
        CorePlugin.plugin = null;
        super.stop(context);
    }
    /**
     * Returns null until start has run and again after stop.
     */
    public static CorePlugin getDefault() {
        return CorePlugin.plugin;
    }
    public static void log(IStatus status) {
        statusHelper.log(status);
    }
    public static IStatus error(String message, Throwable t) {
        return statusHelper.error(message, t);
    }
    public static IStatus warning(String message, Throwable t) {
        return statusHelper.warning(message, t);
    }
    public static IStatus summarize(String message, Iterable<? extends IStatus> problems) {
        return statusHelper.summarize(message,problems);
    }
    public static IStatus multiStatus(String message, IStatus...  problems) {
        return statusHelper.multiStatus(message, problems);
    }
    public static IStatus multiStatus(String message, Iterable<? extends IStatus> problems) {
        return statusHelper.multiStatus(message, problems);
    }
    /**
     * Create a sb project in the workspace
     * 
     * @param projectHandle
     *            Project to create
     * @param description
     *            Workspace info for the project
     * @param monitor
     *            used to set progress on operation
     * @return handle to project created
     * @throws CoreException
     *             if creation fails
     */
    public static IProject createSystemBuilderProject(IProject projectHandle, IProjectDescription description, IProgressMonitor monitor)
            throws CoreException {
        // The nature has to be in the description before CDT creates the project, because that
        // description is what CDT uses to create it.
        description = ensureSBNature(projectHandle, description);
        return CCorePlugin.getDefault().createCDTProject(description, projectHandle, monitor);
    }
    /**
     * Ensures the nature is associated with the new project.
     */
    private static IProjectDescription ensureSBNature(IProject projectHandle, IProjectDescription desc) {
        // With no description supplied, a fresh one named after the project handle is used, so the
        // method always has a description to extend.
        if (desc == null) {
            desc = ResourcesPlugin.getWorkspace().newProjectDescription(projectHandle.getName());
        }
        String[] natures = desc.getNatureIds();
        // The id is appended only when absent, which keeps existing natures in order and avoids
        // duplicates; for example natures [a, b] become [a, b, sb nature], while [a, sb nature] is
        // left unchanged.
        if (!Arrays.asList(natures).contains("com.alrarix.tools.ide.systembuilder.core.nature")) {
            String[] newNatures = new String[natures.length + 1];
            System.arraycopy(natures, 0, newNatures, 0, natures.length);
            newNatures[natures.length] = "com.alrarix.tools.ide.systembuilder.core.nature";
            desc.setNatureIds(newNatures);
        }
        return desc;
    }
}
