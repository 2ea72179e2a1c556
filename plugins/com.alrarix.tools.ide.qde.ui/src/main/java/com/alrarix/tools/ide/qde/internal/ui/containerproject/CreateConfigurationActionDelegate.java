package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * Has an Action to create new build configuration. 
 */
public class CreateConfigurationActionDelegate extends ActionDelegate implements IObjectActionDelegate {
	
	private IProject fProject;
	private Shell fActiveShell;

	/**
	 * Create a new configuration with an unused name and let the user edit it.
	 * 
	 * @param action - ignoring.
	 */
	public void run(IAction action) {
		// The new configuration is not added to the manager until the dialog is confirmed and
		// validation passes.
		ContainerProjectBuildConfiguration config  =  new ContainerProjectBuildConfiguration(fProject, getTempName());
		ContainerProjectManager manager = ContainerProjectManager.getInstance();				

		// then show config properties dialog, with just created empty config to modify.
		ConfigurationDialog confDialog = new ConfigurationDialog(fActiveShell, config);
		// Cancelling the dialog drops the configuration.
		if(confDialog.open() == Window.OK) {
			// check new configuration
			try {
				IStatus status = new ValidateContainerStatus(fActiveShell).validateContainer(fProject, true);
				// Any severity other than OK drops the configuration without adding or saving it.
				if(status.getSeverity()==IStatus.OK) {
					// validation passed
					manager.addConfiguration(config);
					manager.saveProjectConfigurations(fProject, fActiveShell);
				}
			} catch (Exception e) {
				// Errors from validation, adding or saving are shown to the user as well as
				// printed.
				MessageDialog.openError(fActiveShell, "Container project management", "Error adding new configuration:" + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				e.printStackTrace();
			}
		}
	}

	/**
	 * save selected project
	 * 
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 * @param action - ignoring
	 * @param selection - checking for a container project
	 */
	public void selectionChanged(IAction action, ISelection selection) {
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
			if(((IProject)selectedElement).hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature")) //$NON-NLS-1$
				fProject= (IProject)selectedElement;
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/*
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		fActiveShell= targetPart.getSite().getShell();
	}
	
	// form an unused name for a configuration
	private String getTempName() {
		// Names start at BuildConfiguration1 and count up; the first one unknown to the manager is
		// returned. With BuildConfiguration1 and BuildConfiguration2 present, this gives
		// BuildConfiguration3.
		int i=0;
		for(;;i++) {
			String name = "BuildConfiguration" + (i+1); //$NON-NLS-1$
			try {
				if(ContainerProjectManager.getInstance().getConfiguration(fProject, name) == null)
					return name;				
			} catch (Exception e) {
				e.printStackTrace();
				// A failed lookup yields an empty name.
				return ""; //$NON-NLS-1$
			}
		}
	}

}
