/*
 * Holds a named build configuration for a root project as an ordered list of referenced projects,
 * each with its own enabled flag, build target and stop-on-error setting. validateConsistence
 * walks the enabled container references depth-first through the configurations that
 * ContainerProjectManager returns, and stops at the first reference loop or lookup failure.
 * buildProjects builds each enabled reference in list order, writes progress to the CDT console
 * and gathers every non-OK result into one MultiStatus. The copy constructor gives the copy its
 * own list, so adding or removing entries on one configuration leaves the other unchanged.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.ConsoleOutputStream;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ContainerProjectBuildConfiguration {
    
    /**
     * Localized name read from the message bundle when the class is loaded.
     */
    public static String                 DEFAULT_CONFIGURATION_NAME = Messages.getString("ContainerProjectBuildConfiguration.cfgName"); //$NON-NLS-1$
    
    private String                       fConfigurationName;
    private IProject                     fRootProject;
    /**
     * Raw list of ReferencedProject whose order is the build order; only addReferencedProject
     * rejects duplicates, while setReferencedProjects keeps whatever it is given.
     */
    private ArrayList                   fReferencedProjects;
    
    
    /**
     * Constructs a build configuration for the given project.
     */
    public ContainerProjectBuildConfiguration(IProject rootProject, String configurationName) {
        fRootProject = rootProject;
        fConfigurationName = configurationName;
        fReferencedProjects = new ArrayList();
        loadReferencedProjectInformation();
    }
    
    /**
     * Constructs a build configuration as a copy of another one, under a new name.
     */
    public ContainerProjectBuildConfiguration(ContainerProjectBuildConfiguration copyFrom, String configurationName) {
        
        fConfigurationName = configurationName;
        fRootProject = copyFrom.fRootProject;
        // Pre-sized to the source list, then filled in the same order.
        fReferencedProjects = new ArrayList(copyFrom.fReferencedProjects.size());
        
        for (int i = 0; i < copyFrom.fReferencedProjects.size(); i++) {
            // Each entry is rebuilt through the ReferencedProject copy constructor rather than
            // shared as the same list element.
            fReferencedProjects.add(new ReferencedProject((ReferencedProject) copyFrom.fReferencedProjects.get(i)));
        }
    }
    
    
    private void loadReferencedProjectInformation() {
    }
    
    public String getConfigurationName() {
        return fConfigurationName;
    }
    
    public IProject getProject() {
        return fRootProject;
    }
    
    
    public ReferencedProject[] getReferencedProjects() {
        // Returns a new array, so writing into it does not change this configuration's list.
        return (ReferencedProject[]) fReferencedProjects.toArray(new ReferencedProject[fReferencedProjects.size()]);
    }
    
    public void setReferencedProjects(ReferencedProject[] newProjectList) {
        fReferencedProjects.clear();
        // Order and duplicates of the given array are kept as they are.
        fReferencedProjects.addAll(java.util.Arrays.asList(newProjectList));
    }
    
    public void addReferencedProject(ReferencedProject referencedProject) {
        // The check uses contains, that is equals, so passing the same entry object twice leaves
        // one copy.
        if (!fReferencedProjects.contains(referencedProject)) {
            fReferencedProjects.add(referencedProject);
        }
    }
    
    /**
     * Only the first entry with a matching name is removed; false means no entry had that name.
     */
    public boolean removeReferencedProject(String projectName) {
        Iterator iterator = fReferencedProjects.iterator();
        while (iterator.hasNext()) {
            if (((ReferencedProject) iterator.next()).getProjectName().equals(projectName)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }
    
    public IStatus validateConsistence() {
        // Starts the walk with an empty path, so the root configuration is not on it at first.
        return internalValidateConsistence(new ArrayList());
    }
    
    /**
     * Recursively checks for infinite loops within the build configuration.
     * 
     * @return a status indicating validation status
     */
    private IStatus internalValidateConsistence(List referencedProjects) {
        
        ContainerProjectManager manager = ContainerProjectManager.getContainerProjectManager();
        Iterator i = fReferencedProjects.iterator();
        
        while (i.hasNext()) {
            
            ReferencedProject project = (ReferencedProject) i.next();
            
            // Only enabled container references can lead to another configuration, so only they
            // are followed.
            if (project.isFEnabled() && project.isContainerProject()) {
                
                ContainerProjectBuildConfiguration configuration;
                try {
                    configuration = manager.getConfiguration(project.getProject(), project.getProjectBuildTargetName());
                    
                } catch (Exception e) {
                    // A failed lookup is reported as an ERROR carrying the exception and its
                    // message, and the walk stops.
                    return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, e.getMessage(), e); //$NON-NLS-1$
                }
                
                if (configuration == null) {
                    return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ContainerProjectBuildConfiguration.msgTitle_1") + project.getProjectName() + Messages.getString("ContainerProjectBuildConfiguration.msgError_1"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            null);
                }
                
                // The list holds only the configurations on the current path of the recursive walk,
                // so only a configuration that leads back to itself is reported as a loop.
                if (referencedProjects.contains(configuration)) {
                    return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ContainerProjectBuildConfiguration.msgErrDescr_1"), //$NON-NLS-1$ //$NON-NLS-2$
                            null);
                } else {
                    // Example with A referencing B and B referencing A: the walk from A adds B's
                    // configuration, then A's, and inside A finds B already on the path, so the
                    // loop is reported one level below the root.
                    referencedProjects.add(configuration);
                    IStatus status = configuration.internalValidateConsistence(referencedProjects);
                    if (status.getSeverity() == IStatus.ERROR) {
                        // The first ERROR ends the whole walk and is passed straight up to
                        // validateConsistence.
                        return status;
                    }
                    // Removing after a clean return lets shared references pass: if A references B
                    // and C and both reference D, D is added and removed under B, so meeting it
                    // again under C is not taken for a loop.
                    referencedProjects.remove(configuration);
                }
            }
        }
        
        // Severity 0 is IStatus.OK, returned with an empty message.
        return new Status(0, "com.alrarix.tools.ide.qde.core", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    
    /**
     * Progress has one tick per referenced project, disabled ones included. An empty list returns
     * the OK status.
     */
    public IStatus buildProjects(IProgressMonitor monitor) throws CoreException {
        // Reserves one tick of the caller's monitor per referenced project; beginTask below sets
        // the same count.
        SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, fReferencedProjects.size());
        ConsoleOutputStream os = null;
        
        // Starts as OK; MultiStatus takes on the worst severity among the children added to it.
        MultiStatus multiStatus = new MultiStatus("com.alrarix.tools.ide.qde.core", IStatus.OK, Messages.getString("ContainerProjectBuildConfiguration.OK"), //$NON-NLS-1$ //$NON-NLS-2$
                null);
        
        // get the console
        try {
            IConsole console = CCorePlugin.getDefault().getConsole();
            // The console is started for the root project before its output stream is taken.
            console.start(getProject());
            os = console.getOutputStream();
            
            os.write((Messages.getString("ContainerProjectBuildConfiguration.msgBuild") + getProject().getName() + " (" + fConfigurationName + ")\n").getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
            os.flush();
            if (fReferencedProjects.size() > 0) {
                subMonitor.beginTask(Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_1") + getConfigurationName(), fReferencedProjects.size()); //$NON-NLS-1$
            } else {
                os.write(Messages.getString("ContainerProjectBuildConfiguration.msgNothing").getBytes()); //$NON-NLS-1$
                os.flush();
                // The finally block still runs, writing the closing line, closing the stream and
                // calling done.
                return multiStatus;
            }
            
            // build each enabled referenced project in order
            IStatus status;
            for (int i = 0; i < fReferencedProjects.size(); i++) {
                
                ReferencedProject subProject = (ReferencedProject) fReferencedProjects.get(i);
                if (subProject.isFEnabled()) {
                    // An empty build target name is shown as "default".
                    os.write((Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_2") + subProject.getProjectName() + Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_3") + (subProject.getProjectBuildTargetName().length() > 0 ? subProject.getProjectBuildTargetName() : "default") + Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_4") + ReferencedProject.convertToMeaningfulString(subProject.getFVariantToBuild())).getBytes()); //$NON-NLS-1$
                    os.flush();
                    // Sub-builds get the outer monitor, not subMonitor.
                    status = subProject.buildProject(monitor);
                    // A null status counts as nothing to report; it is neither logged nor added.
                    if (status != null && !status.isOK()) {
                        os.write(("\t: " //$NON-NLS-1$
                                + (status instanceof MultiStatus ? Messages.getString("ContainerProjectBuildConfiguration.failure") : status.getMessage()) + '\n').getBytes()); //$NON-NLS-1$
                        multiStatus.add(status);
                        // Cancellation stops the loop whatever the entry's stop-on-error setting;
                        // other failures stop it only when that setting is on.
                        if (status.getException() instanceof OperationCanceledException) {
                            break;
                        } else if (subProject.isFStopOnError()) {
                            os.write(Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_5").getBytes()); //$NON-NLS-1$
                            break;
                        }
                    } else if (status != null) {
                        os.write(("\t: " + status.getMessage() + '\n').getBytes()); //$NON-NLS-1$
                    }
                }
                // A tick is counted for every entry, disabled ones included, so progress always
                // reaches the full count.
                subMonitor.worked(1);
                // Cancellation is checked once after each entry, so a running sub-build finishes
                // first.
                if (subMonitor.isCanceled()) {
                    break;
                }
            }
            
        } catch (IOException e) {
            // A console write failure becomes a CoreException; the finally block still runs.
            throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, //$NON-NLS-1$
                    Messages.getString("ContainerProjectBuildConfiguration.msg_ErrorDescr_2"), e)); //$NON-NLS-1$
        } finally {
            if (os != null) {
                try {
                    os.write((Messages.getString("ContainerProjectBuildConfiguration.msgBuilding_6") + '\n').getBytes()); //$NON-NLS-1$
                    os.flush();
                    os.close();
                } catch (IOException e1) {
                    // Failures while closing are only printed, so they never replace the returned
                    // status or the thrown exception.
                    e1.printStackTrace();
                }
            }
            subMonitor.done();
        }
        
        return multiStatus;
    }
    
    public void setFConfigurationName(String configurationName) {
        fConfigurationName = configurationName;
    }
}
