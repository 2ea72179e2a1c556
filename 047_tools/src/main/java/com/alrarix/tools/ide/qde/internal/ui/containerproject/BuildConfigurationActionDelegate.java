/*
 * Context-menu action that opens the container build-configuration dialog for the selected
 * project. On each selection change, the first selected element is accepted only if it is a
 * project, or adapts to one, and that project has the container nature. setActivePart records the
 * shell of the active part, and run uses that shell and the stored project to open
 * BuildConfigDialog.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectNature;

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

public class BuildConfigurationActionDelegate extends ActionDelegate implements IObjectActionDelegate {
	private IProject	fProject;
	private Shell		fActiveShell;

	public void run( IAction action ) {
		BuildConfigDialog dlg = new BuildConfigDialog( fActiveShell, fProject );
		dlg.open();
	}

	public void selectionChanged( IAction action, ISelection selection ) {
		// Cleared first, so a selection that does not qualify never leaves a stale project behind.
		fProject = null;
		if( !(selection  instanceof IStructuredSelection) )
			return;
		
		IStructuredSelection sel = (IStructuredSelection)selection;
		// Only the first selected element is considered; any others are ignored.
		Object firstElement = sel.getFirstElement();
		if( firstElement == null )
			return;
		if( !(firstElement  instanceof IProject)){
			if(firstElement instanceof IAdaptable)
				 firstElement = ((IAdaptable)firstElement).getAdapter(IProject.class);
			if( !(firstElement instanceof IProject) )
				return;
		}
		try{
			IProject prj = (IProject)firstElement;
			if( prj.hasNature( ContainerProjectNature.NATURE_ID ) )
				fProject = (IProject)firstElement;
		}
		catch( CoreException ce ) {
			// If the nature check fails, the error is only printed, and the project stays null.
			ce.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
	 */
	public void setActivePart( IAction action, IWorkbenchPart targetPart ) {
		// The dialog's parent shell comes from the site of the part the action was invoked on.
		fActiveShell = targetPart.getSite().getShell();
	}

}
