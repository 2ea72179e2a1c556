/*
 * Saves dirty editors tied to a container project's configuration, then runs a full container
 * build of that project in a background job. selectionChanged sets fProject only for a selection
 * that is, or adapts to, a project with the container nature, and run reads that field. Saving
 * happens synchronously on the calling thread before the job is scheduled, so the build reads
 * saved file contents. saveAllResources is static and can also target a named configuration.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuilder;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.actions.BuildAction;

/**
 * provides and action to build project with current build configurations for it.
 */
public class BuildCurrentConfigurationsActionDelegate extends ActionDelegate implements IObjectActionDelegate {
	protected IProject fProject;

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// Passing null for the configuration name selects the project's default container
		// configuration.
		saveAllResources(fProject, null);
		Job buildJob = new Job("Container Build") { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                // The builder is created directly on the project and always asked for a full
                // build, whatever the workspace's own build state.
                ContainerProjectBuilder builder = new ContainerProjectBuilder(fProject);
                try {
                    builder.build(IncrementalProjectBuilder.FULL_BUILD, null, monitor); 
                } catch (CoreException e) {
                    // Returning the exception's status instead of throwing lets the job framework
                    // report the failure.
                    return e.getStatus();
                }
                return Status.OK_STATUS;
            }
            
            // Joining the manual-build family lets code that waits for or cancels manual builds
            // treat this job like a workspace build.
            public boolean belongsTo(Object family) {  
                if(ResourcesPlugin.FAMILY_MANUAL_BUILD == family) 
                    return true;
                
                return false;
            }
       };     
       // The workspace build rule keeps this job from running at the same time as other jobs
       // holding conflicting rules.
       buildJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());       
       // A user job shows its progress to the user instead of running silently.
       buildJob.setUser(true); 
       buildJob.schedule();  		 

	}

	/**
	 * save selected project
	 * 
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so any selection rejected below leaves no project from an earlier
		// selection.
		fProject=null;
		if(!(selection instanceof IStructuredSelection)) 
			return;
		Object selectedElement= ((IStructuredSelection) selection).getFirstElement();
		if (selectedElement == null)
			return;
		if ( (! (selectedElement instanceof IProject))  && (selectedElement instanceof IAdaptable)) {
			// AND selection is Adaptable, try to convert to project
    		if ( (selectedElement = ((IAdaptable) selectedElement).getAdapter(IProject.class))== null)
    			return;
		}	
		// selected project must have container nature
    	try {
			// hasNature throws CoreException when the project is closed or missing; that case is
			// printed and fProject stays null.
			if(((IProject)selectedElement).hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature")) //$NON-NLS-1$
				fProject= (IProject)selectedElement;
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}

	/**
	 * @see IActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * Saves the dirty editors of all projects referenced by the given configuration
	 * (the default one if configName is null), if the workbench option
	 * {@link BuildAction#isSaveAllSet() } is set.
	 */
	public static void saveAllResources(IProject currentProject,  String configName) {
		ContainerProjectBuildConfiguration config = null;
		ContainerProjectManager manager = ContainerProjectManager.getInstance();
		try {			
			if(configName == null)
				config = manager.getDefaultContainerConfiguration(currentProject);
			else
				config = manager.getConfiguration(currentProject, configName);			
		} catch (Exception e) {
			// A failed lookup is logged and then handled like a missing configuration, so nothing
			// is saved.
			QdeUiPlugin.log(e);			
		}
		if (config == null)
			return;		
				
		ReferencedProject referencedProjects[] = config.getReferencedProjects();
		// A configuration with no referenced projects has nothing to save.
		if (referencedProjects == null || referencedProjects.length == 0) {
			return;
		}		
		
		// When the workbench save-before-build preference is off, no editor is saved.
		if (!BuildAction.isSaveAllSet())
			return;
		
		// Every dirty editor in every window and page is checked.
		IWorkbenchWindow[] windows= PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int i= 0; i < windows.length; i++) {
			IWorkbenchPage[] pages= windows[i].getPages();
			for (int j= 0; j < pages.length; j++) {
				IWorkbenchPage page= pages[j];
				IEditorPart[] editors= page.getDirtyEditors();
				for (int k= 0; k < editors.length; k++) {
					IEditorPart editor= editors[k];
					IEditorInput input= editor.getEditorInput();
					// Only file-backed editors can be matched to a project; other dirty editors
					// are left unsaved.
					if (input instanceof IFileEditorInput) {

						// save the editor only if its file belongs to a referenced project
						IFile inputFile = ((IFileEditorInput) input).getFile();
						IProject projectToCheck = inputFile.getProject();
						for (int l = 0; l < referencedProjects.length; l++) {
							if (referencedProjects[l].getProject().equals(projectToCheck)) {								
								// Passing false saves without asking the user to confirm.
								page.saveEditor(editor, false);
								// Stops at the first matching referenced project so each editor is
								// saved once.
								break;
							}
						}												
					}
				}
			}
		}
	}	
}
