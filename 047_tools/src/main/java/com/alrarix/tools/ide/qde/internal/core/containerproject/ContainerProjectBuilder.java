/*
 * Runs one build of a container project: the configuration is taken from the "configuration" build
 * argument, or is the project's default when that is absent, both fetched from
 * ContainerProjectManager. The configuration is checked for reference loops, then built, and
 * either step's ERROR status is thrown as a CoreException. On success it returns the enabled
 * referenced projects, each looked up again in the workspace and required to exist and be open.
 * Exceptions other than CoreException are wrapped in InvocationTargetException.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ContainerProjectBuilder {
    
    /**
     * Key under which build arguments carry the configuration name.
     */
    public static final String    CONFIG_ID  = "configuration"; //$NON-NLS-1$
    
    IProject                      fProject;
    
    public ContainerProjectBuilder(IProject project) {
        fProject = project;
    }
    
    IProject getProject() {
        return fProject;
    }
    
    public IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException, InvocationTargetException {
        
        ContainerProjectManager manager = ContainerProjectManager.getContainerProjectManager();
        ContainerProjectBuildConfiguration config;
        // Go grab the build reference
        String strConfig = null;
        
        // without a configuration name the default configuration is used
        if (args != null) {
            strConfig = (String) args.get(CONFIG_ID);
        }
        
        try {
            // One tick in total, handed whole to buildProjects through a SubProgressMonitor.
            monitor.beginTask(Messages.getString("ContainerProjectBuilder.msgBuild"), 1); //$NON-NLS-1$
            
            if (strConfig == null) {
                config = manager.getDefaultContainerConfiguration(getProject());
            } else {
                config = manager.getConfiguration(getProject(), strConfig);
            }
            if (config == null) {
                // With no configuration found, null is returned and nothing is built.
                return null;
            }
            
            // Validating first means a reference loop is reported before any sub-build starts.
            IStatus status = config.validateConsistence();
            if (status.getSeverity() == IStatus.ERROR) {
                throw new CoreException(status);
            }
            status = config.buildProjects(new SubProgressMonitor(monitor, 1));
            // Only ERROR severity throws; warnings and other severities go on to collecting the
            // projects.
            if (status != null && status.getSeverity() == IStatus.ERROR) {
                throw new CoreException(status);
            }
            
            // collect the enabled referenced projects that exist and are open
            Vector activeProjects = new Vector();
            ReferencedProject[] refProjects = config.getReferencedProjects();
            for (int i = 0; i < refProjects.length; i++) {
                // have to be enabled in order to get built
                if (refProjects[i].isFEnabled()) {
                    // The name comes from the reference's IProject and is then resolved again
                    // through the workspace root.
                    String projectName = refProjects[i].getProject().getName();
                    // validateProject returns true or throws, so one missing or closed enabled
                    // project fails the whole call.
                    if (validateProject(projectName)) {
                        activeProjects.add(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
                    }
                }
            }
            
            monitor.done();
            return (IProject[]) activeProjects.toArray(new IProject[activeProjects.size()]);
        } catch (org.eclipse.core.runtime.CoreException e) {
            // Rethrown as it is, so the generic catch below does not wrap it.
            throw e;
        } catch (Exception e) {
            throw new InvocationTargetException(e);
        }
    }
    
    
    
    /**
     * Any exception during the check is swallowed and, like a missing or closed project, ends in a
     * CoreException naming the project.
     */
    private boolean validateProject(String projectName) throws CoreException {
        // be safe here and catch everything here
        try {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            if (project.exists() && project.isOpen()) {
                return true;
            }
        } catch (Exception e) {
        }
        
        throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ContainerProjectBuilder.errMsg_1") //$NON-NLS-1$ //$NON-NLS-2$
                + projectName + Messages.getString("ContainerProjectBuilder.errMsg_2"), //$NON-NLS-1$
                null));
    }
}
