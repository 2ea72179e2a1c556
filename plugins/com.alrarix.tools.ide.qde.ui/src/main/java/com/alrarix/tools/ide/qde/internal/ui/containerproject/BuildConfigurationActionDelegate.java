package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * provides an action - open BuildConfigDialog for selected container. 
 */
public class BuildConfigurationActionDelegate extends ActionDelegate implements IObjectActionDelegate {
	
	private IProject fProject;
	private Shell fActiveShell;

	/**
	 * Call BuildConfigDialog
	 * 
	 * @param action object to run - ignoring.
	 */
	public void run(IAction action) {
		BuildConfigDialog dlg=new BuildConfigDialog(fActiveShell,fProject);
		dlg.open();
	}

	/**
	 * save selected project
	 * 
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 * @param action - ignoring
	 * @param selection - checking for a container project
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first, so any early return below leaves no project from an earlier selection,
		// and run then gets null.
		fProject=null;
		if(!(selection instanceof IStructuredSelection)) 
			return;
		Object selectedElement= ((IStructuredSelection) selection).getFirstElement();
		if (selectedElement == null)
			return;
		// A project is used as is; other adaptable elements are converted, and a failed adaptation
		// leaves fProject null.
		if ( (! (selectedElement instanceof IProject))  && (selectedElement instanceof IAdaptable)) {
			// AND selection is Adaptable, try to convert to project
    		if ( (selectedElement = ((IAdaptable) selectedElement).getAdapter(IProject.class))== null)
    			return;
		}	
		if (!(selectedElement instanceof IProject))
			return;
		// selected project must have container nature
    	try {
			if(((IProject)selectedElement).hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature")) //$NON-NLS-1$
				fProject= (IProject)selectedElement;
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The dialog in run is parented to the shell of the part this action is attached to.
		fActiveShell= targetPart.getSite().getShell();
	}

}
