/*
 * Context-menu action that passes the single selected file to MakeFileImportImpl when run, then
 * reports the returned status. The status message appears in an error dialog when the status code
 * is not OK, and in an information dialog otherwise.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.internal.ui.imp.MakeFileImportImpl;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ConvertMakeFileToQnxFormatAction implements IObjectActionDelegate{
	/**
	 * The file from the last single-element structured selection, or null when that selection held
	 * no file.
	 */
	IFile file=null;

	public void run(IAction action) {
		
		MakeFileImportImpl impl =new MakeFileImportImpl();
		IStatus status = impl.run(file);
		// The status code alone decides which dialog appears. Both dialogs take their body text
		// from the status message.
		if(status.getCode()!=IStatus.OK){			
			MessageDialog.openError(QdeUiPlugin.getActiveWorkbenchShell(),
					Messages.getString("ConvertMakeFileToQnxFormatAction.ErrTitle"), status.getMessage());
		}else{
			MessageDialog.openInformation(QdeUiPlugin.getActiveWorkbenchShell(),
					Messages.getString("ConvertMakeFileToQnxFormatAction.SuccesTitle"), status.getMessage());
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		
		if(selection instanceof IStructuredSelection){
			// The file is cleared only for structured selections, so any other kind of selection
			// keeps the previous file. Selecting two items leaves it null.
			file=null;
			IStructuredSelection tmpSelection=(IStructuredSelection)selection;
			if(tmpSelection.size()==1){
				Object selected=tmpSelection.getFirstElement();
				if(selected instanceof IFile){
					file=(IFile)selected;
				}else if(selected instanceof IAdaptable){
				    IResource resource= ((IAdaptable)selected).getAdapter(IResource.class);				   
				    if(resource!=null && resource instanceof IFile){
				    	file=(IFile)resource;
				    }
				}
			}
		}
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {		
	}

}
