/*
 * Turns a batch of new workspace projects into C make projects using the inherited per-project
 * step, then runs the System Builder setup on any project that holds System Builder files. Finally
 * it moves all the projects to the end of the workspace build order. The work runs as one forked,
 * cancelable workspace operation in the wizard container. After each project the operation checks
 * the shared configFailure field and rethrows it. On cancellation or error, every project is
 * deleted, the shell is closed and false is returned, so the build order is only changed after
 * full success.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import com.google.common.collect.Iterables;
import com.alrarix.tools.ide.remotepackage.core.RemotePackageCorePlugin;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteProject;
import com.alrarix.tools.ide.systembuilder.core.ConfigureSystemBuilderProjectOperation;
import com.alrarix.tools.ide.systembuilder.core.util.SystemBuilderFileFinder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ConfigBSPProjects extends ConfigMakefileProjects {
    
    /**
     * The list exactly as given to the constructor. The build-order step reads names from it,
     * while the operation iterates the inherited projects array.
     */
    List<IProject> allProjects;
    
    public ConfigBSPProjects(Shell shell, IWizardContainer container, List<IProject> projects, Map<IRemoteProject, IProject> remoteProjects2Projects, IWorkingSet[] workingSets, String projectLocation) {
        super(shell, container, projects, remoteProjects2Projects, workingSets, projectLocation);
        allProjects = projects;
    }
    
    /**
     * The projectID argument is ignored, and a null remote-project map and null working sets are
     * passed to the superclass.
     */
    public ConfigBSPProjects(Shell shell, IWizardContainer container, List<IProject> projects, String projectLocation, String projectID){
        super(shell, container, projects, null, null, projectLocation);
        allProjects = projects;
    }

    @Override
    public boolean configProjects() {
        boolean bInterrupted = false;
        WorkspaceModifyOperation op = new WorkspaceModifyOperation(){
            protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException{
                // Ten units per project plus ten for the System Builder step; for example, three
                // projects give 40 units.
                monitor.beginTask("Configuring projects ", (projects.length + 1) * 10);
                for(int i = 0; i < projects.length; i++){
                    // Cleared first so that only a failure from this project's configProject call
                    // is rethrown.
                    configFailure = null;
                    configProject(projects[i], new SubProgressMonitor(monitor, 10));
                    if(configFailure != null){
                        // A CoreException thrown from execute reaches container.run wrapped in an
                        // InvocationTargetException, which is handled below.
                        throw configFailure;
                    }
                    // Cancellation is only noticed between projects, never during one.
                    if(monitor.isCanceled()){
                        throw new InterruptedException();
                    }
                }
                setupSystemBuilderProjects(projects, new SubProgressMonitor(monitor, 10));
                monitor.done();
            }
        };

        try{
            // Forked and cancelable, so the UI stays responsive and the user can press Cancel.
            container.run(true, true, op);
        }catch(InterruptedException e){
            bInterrupted = true;
        }catch(InvocationTargetException e){
            MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(), SWT.ICON_ERROR | SWT.OK | SWT.PRIMARY_MODAL);
            // The wrapped exception's message is preferred; the wrapper's toString is the fallback
            // when that message is null.
            if(e.getTargetException().getMessage() != null){
                mb.setMessage(e.getTargetException().getMessage());
            }else{
                mb.setMessage(e.toString());
            }
            mb.setText(Messages.ConfigProjects_1);
            mb.open();
            bInterrupted = true;
        }finally{
            // Both the cancel path and the error path end here. Projects are force-deleted one by
            // one, and a failed delete is logged without stopping the loop.
            if(bInterrupted){
                for(int i = 0; i < projects.length; i++){
                    try{
                        projects[i].delete(true, null);
                    }catch(CoreException e){
                        RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui", 1, Messages.ConfigProjects_2 + projects[i].getName(), e)); //$NON-NLS-1$
                    }
                }
                shell.close();
                return false;
            }
        }
        // Reached only when the operation finished without cancellation or error.
        return setupWsBuildOrder();
    }
    

    /**
     * Moves each project in allProjects to the end of the workspace build order, keeping their
     * list order. For example, an order of [a, p, b] with projects [p, q] becomes [a, b, p, q]. A
     * null build order starts from an empty list, so only the new projects are listed. If saving
     * the description fails, an error dialog is shown and false is returned.
     */
    public boolean setupWsBuildOrder(){
        List<String> namesOfProjectsToBuild = new ArrayList<String>();
        IWorkspaceDescription workspaceDescription = ResourcesPlugin.getWorkspace().getDescription();
        String[] orderedProjectNames = workspaceDescription.getBuildOrder();
        List<String> orderedProjects;
        if(orderedProjectNames == null)
            orderedProjects = new ArrayList<String>();
        else
            orderedProjects = new ArrayList<String>(Arrays.asList(orderedProjectNames));
        
        for(IProject proj : allProjects){
            String projectName = proj.getName();
            // Removes only the first occurrence of the name, so the project then appears once, at
            // the end.
            orderedProjects.remove(projectName);
            namesOfProjectsToBuild.add(projectName);
        }
        orderedProjects.addAll(namesOfProjectsToBuild);
        workspaceDescription.setBuildOrder(orderedProjects.toArray(new String[orderedProjects.size()]));
        try{
            ResourcesPlugin.getWorkspace().setDescription(workspaceDescription);
           
        }catch(CoreException e){
            MessageDialog.openError(
                    Display.getCurrent().getActiveShell(), 
                    Messages.ConfigProjects_1, 
                    e.getMessage() == null ? e.toString() : e.getMessage()); 
            return false;
        }
        return true;
    }
    
    
    /**
     * Gives one tick per project. Only projects that pass looksLikeSystemBuilderProject are
     * configured, and any tick left unused is completed by sub.done(). A CoreException from a
     * configuration stops the loop and propagates to the operation.
     */
    public void setupSystemBuilderProjects(IProject[] projects, IProgressMonitor monitor) throws CoreException {
        SubMonitor sub = SubMonitor.convert(monitor, "Configuring System Builder projects...", projects.length);
        
        // Only whether the results are empty is checked, so a limit of one is enough.
        SystemBuilderFileFinder<IFile> finder = SystemBuilderFileFinder.getInstance().limit(1);
        
        try {
            for (IProject next : projects) {
                if (looksLikeSystemBuilderProject(next, finder)) {
                    ConfigureSystemBuilderProjectOperation configOp = new ConfigureSystemBuilderProjectOperation();
                    ConfigureSystemBuilderProjectOperation.Args configArgs = configOp.createArguments();
                    configArgs.setProject(next);
                    configOp.execute(configArgs, sub.newChild(1));
                }
            }
        } finally {
            sub.done();
        }
    }
     
    /**
     * Searches three places in turn until one gives a non-empty result: src/hardware/startup, then
     * images, then the whole project. Folders that are null or missing are skipped.
     */
    private boolean looksLikeSystemBuilderProject(IProject project, SystemBuilderFileFinder<IFile> finder) {
        boolean result = false;
        
        IFolder startup = project.getFolder("src/hardware/startup");
        if (startup != null && startup.exists()) {
            result = !Iterables.isEmpty(finder.find(startup));
        }
        
        if (!result) {
            IFolder images = project.getFolder("images");
            if (images != null && images.exists()) {
                result = !Iterables.isEmpty(finder.find(images));
            }
        }
        
        if (!result) {
            result = !Iterables.isEmpty(finder.find(project));
        }
        
        return result;
    }
    
}
